/*
 * Checks that ListAdder, used as a subscriber, appends every emitted value to its list in order.
 */
package nz.co.jallavia.android.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class ListAdderTest {

    @Test
    public void collectsEveryValueIntoItsList() {
        ListAdder<String> adder = new ListAdder<>();
        // The list must be set before subscribing, because the adder appends to this field.
        adder.list = new ArrayList<>();
        Observable.just("a", "b").subscribe(adder);

        assertEquals(Arrays.asList("a", "b"), adder.list);
    }
}

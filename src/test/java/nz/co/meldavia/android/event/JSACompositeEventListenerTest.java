/*
 * Covers the composite event listener and the object event that carries no value. The composite
 * holds listeners added weakly or strongly, refuses a second add of the same listener, and
 * dispatches each event to every held listener. Both listeners stay in locals, so the weakly held
 * one cannot be collected during the test. The second test checks that value-less events equal
 * each other, differ from a string, and collapse to one entry in a HashSet.
 */
package nz.co.meldavia.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import nz.co.meldavia.android.event.events.JSAObjectEvent;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSACompositeEventListenerTest {

    @Test
    public void dispatchReachesStrongAndWeakListenersOnce() {
        final List<String> got = new ArrayList<>();
        JSAOnEventListener<JSAPropertyChangeEvent> strong = new JSAOnEventListener<JSAPropertyChangeEvent>() {
            @Override
            public void onEvent(JSAPropertyChangeEvent event) {
                got.add("strong " + event);
            }
        };
        JSAOnEventListener<JSAPropertyChangeEvent> weak = new JSAOnEventListener<JSAPropertyChangeEvent>() {
            @Override
            public void onEvent(JSAPropertyChangeEvent event) {
                got.add("weak " + event);
            }
        };
        JSACompositeEventListener<JSAPropertyChangeEvent> composite = new JSACompositeEventListener<>();
        // true asks for the listener to be held weakly; the call below, with no flag, adds the
        // strong one.
        composite.addListener(weak, true);
        composite.addListener(strong);
        // Adding the same listener again returns false and adds no second entry, even with a
        // different flag, which is why "strong a 1" appears only once.
        assertFalse(composite.addListener(strong, true));

        composite.dispatchEvent(new JSAPropertyChangeEvent("a", 1));

        // Listeners are called in the order they were added, and the event prints as its name,
        // then its value.
        assertEquals(Arrays.asList("weak a 1", "strong a 1"), got);
    }

    @Test
    public void objectEventsWithoutAValueAreEqualAndHashable() {
        JSAObjectEvent first = new JSAObjectEvent();
        JSAObjectEvent second = new JSAObjectEvent();

        assertTrue(first.equals(second));
        assertFalse(first.equals("value"));
        // Equal events must also hash alike, or the set would keep both.
        assertEquals(1, new HashSet<>(Arrays.asList(first, second)).size());
    }
}

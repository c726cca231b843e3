package nz.co.braranex.android.daggerdrawer.qualifiers;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifies the binding of the container an activity shows its debug items in.
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectActivityContainer {
}

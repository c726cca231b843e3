package nz.co.braranex.android.qualifiers;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifies the application's root model binding.
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectApplicationModel {
}

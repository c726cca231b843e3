package nz.co.meldavia.android.test;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member whose visibility is wider than needed so that tests can reach it.
 */
@Retention(RetentionPolicy.CLASS)
public @interface VisibleForTesting {
}

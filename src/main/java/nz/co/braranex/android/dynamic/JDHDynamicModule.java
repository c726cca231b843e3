package nz.co.braranex.android.dynamic;

/**
 * A Dagger module that can be chosen at run time for the type it provides.
 *
 * @param <T> the type the module provides
 */
public interface JDHDynamicModule<T> {

    /**
     * @return the type the module provides
     */
    Class<T> getInjectClass();

    /**
     * @return the name shown for the module
     */
    String getName();
}

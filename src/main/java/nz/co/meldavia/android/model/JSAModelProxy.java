package nz.co.meldavia.android.model;

import java.io.Serializable;

/**
 * A section of a JSAModel: subclasses keep their values in the wrapped model, preferences in its
 * shared preferences and values in its persistent (serialized) properties, under keys passed
 * through {@link #qualifyKey(String)}. The constructor only stores the model, so a proxy can be
 * built while the model is still being constructed.
 */
public abstract class JSAModelProxy implements Serializable {

    private static final long serialVersionUID = 1L;

    protected final JSAModel model;

    public JSAModelProxy(JSAModel model) {
        if (model == null) throw new IllegalArgumentException("model cannot be null");
        this.model = model;
    }

    /**
     * The key under which the proxy's value is stored in the model; by default prefixed with the
     * proxy's class name so that proxies do not share keys.
     */
    protected String qualifyKey(String key) {
        return getClass().getName() + ":" + key;
    }

    protected final String getString(String key) {
        return model.getPreference(qualifyKey(key), (String) null);
    }

    protected final void putString(String key, String value) {
        model.putPreference(qualifyKey(key), value);
    }

    /**
     * The stored long, 0 when none is stored.
     */
    protected final Long getLong(String key) {
        return model.getPreference(qualifyKey(key), 0L);
    }

    protected final void putLong(String key, long value) {
        model.putPreference(qualifyKey(key), value);
    }

    /**
     * Stores a persistent property of the model, which dispatches its change event and saves the
     * model.
     */
    protected final void putValue(String key, Serializable value) {
        model.putPersistentProperty(qualifyKey(key), value);
    }

    /**
     * The stored persistent property, or defaultValue in place of an absent one.
     */
    protected final Serializable replaceValue(String key, Serializable defaultValue) {
        return model.getPersistentProperty(qualifyKey(key), defaultValue);
    }
}

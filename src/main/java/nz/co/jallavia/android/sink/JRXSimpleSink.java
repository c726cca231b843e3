package nz.co.jallavia.android.sink;

/**
 * a "simple" {@code JRXSink} whose key type is {@code Void}, for sinks that need no parameterized keys. having a
 * {@code JRXSimpleSink} saves typing.
 *
 * @param <VALUE> the type of value fed by all feeders
 */
public class JRXSimpleSink<VALUE> extends JRXSink<Void, VALUE> {
}

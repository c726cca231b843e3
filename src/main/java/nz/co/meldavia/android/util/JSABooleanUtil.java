package nz.co.meldavia.android.util;

/**
 * Provides utility functions for manipulating boolean variables
 */
public class JSABooleanUtil
{
	/**
	 * Checks if the type given is either boolean (primitive) or Boolean
	 * @param type the type to check (must not be null)
	 * @return true if the type matches
	 */
	public static boolean isBooleanType(Class<?> type)
	{
		// Both the primitive class and the wrapper class count. A null type throws
		// NullPointerException.
		return type.equals(Boolean.class) || type.equals(boolean.class);
	}

	public static class BooleanWrapper
	{
		private boolean value = false;

		@Override
		public int hashCode()
		{
			// The hash depends only on value, matching equals, so equal wrappers hash equally.
			return JSAHashUtil.hashBoolean(this.value);
		}

		@Override
		public boolean equals(Object o)
		{
			// instanceof lets a subclass instance with the same value compare equal.
			return o instanceof BooleanWrapper && ((BooleanWrapper)o).value == this.value;
		}

		@Override
		public String toString()
		{
			return Boolean.toString(this.value);
		}
	}

	public static class SynchronisedBooleanWrapper extends BooleanWrapper
	{

	}
}

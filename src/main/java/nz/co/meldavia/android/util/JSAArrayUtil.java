package nz.co.meldavia.android.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides useful functions that operate on arrays and collections
 */
public abstract class JSAArrayUtil
{
	/**
	 * @param items the items to add to the array
	 * @param type the class of the array
	 * @return an array containing the items in the list
	 */
	@NonNull
	public static <T> T[] toArray(@NonNull Collection<? extends T> items, @NonNull Class<T> type)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		// A zero-length array only supplies the runtime element type, so toArray always allocates
		// a new array sized to the collection. An empty collection gives an empty array.
		return items.toArray((T[])Array.newInstance(type, 0));
	}

	/**
	 * @param items the items to add to the list
	 * @return a list containing the items in the array
	 */
	@NonNull
	public static <T> ArrayList<T> toArrayList(@NonNull T[] items)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		ArrayList<T> result = new ArrayList<>();
		// Elements are added in array order, and null elements are kept.
		Collections.addAll(result, items);
		return result;
	}

	/**
	 * @param items a list of Boolean objects
	 * @return an array of boolean primitives
	 */
	@NonNull
	public static boolean[] toBooleanArray(@NonNull Collection<Boolean> items)
	{
		if(items == null) throw new IllegalArgumentException("list cannot be null");

		boolean[] result= new boolean[items.size()];
		int i = 0;
		for(Boolean item : items)
		{
			// A null element cannot be unboxed and throws NullPointerException, which leaves the
			// result partly filled.
			result[i++] = item;
		}
		return  result;
	}

	/**
	 * Checks if the array contains the specified item
	 * @param items the array to check
	 * @param item the item to check for, may be null
	 * @return true if the item is found in the array
	 */
	public static <T> boolean contains(@NonNull T[] items, @Nullable T item)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		// A null item matches a null element, because indexOfElement compares with == before
		// equals.
		return indexOfElement(item, items) != -1;
	}

	/**
	 * Check if an array of integers contains an item
	 * @param items the array to check
	 * @param item the item to check for
	 * @return true if the item is in the array
	 */
	public static boolean containsInt(@NonNull int[] items, int item)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		boolean result = false;
		for(int i : items)
		{
			if(i == item)
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Finds the index of the given item in the array
	 * @param item the item to look for
	 * @param items the array to search
	 * @param <T> the item type
	 * @return the index of the item, or -1 if not found
	 */
	private static <T> int indexOfElement(@Nullable T item, @NonNull T[] items)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		for(int i=0;i<items.length;i++)
		{
			// The == test covers identity and a null item. equals is called on the element, never
			// on the item, so the item may be null. A non-null element is compared to a null item
			// by that element's own equals.
			if(items[i] == item || (items[i] != null && items[i].equals(item))) return i;
		}
		return -1;
	}

	/**
	 * @param items the items to concat i.e. join with a separator
	 * @param separator the separator to use
	 * @return the joined array
	 * @throws IllegalArgumentException if items is null
	 */
	public static String joinArray(@NonNull Object[] items, @NonNull String separator)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		StringBuilder builder = new StringBuilder();
		for(int i=0; i < items.length; i++)
		{
			builder.append(items[i]);
			// The separator goes only between elements, so {1, 2, 3} with ", " gives "1, 2, 3". An
			// empty array gives "", and a null element is written as "null".
			if(i != items.length - 1) builder.append(separator);
		}
		return builder.toString();
	}

	/**
	 * @param items the items to concat i.e. join with a separator
	 * @param separator the separator to use
	 * @return the joined collection
	 * @throws IllegalArgumentException if items is null
	 */
	public static String joinCollection(@NonNull Collection<?> items, @NonNull String separator)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		StringBuilder builder = new StringBuilder();
		int i = 0;
		for(Object item : items)
		{
			builder.append(item);
			// The index is counted by hand because a Collection has no positions. The last element
			// is the one reached when i equals size() - 1.
			if (i != items.size() - 1) builder.append(separator);
			i++;
		}
		return builder.toString();
	}

	/**
	 * Creates a copy of the array given, typed with the class given.
	 * @param items the array to copy
	 * @param type the component type of the copy
	 * @return a typed copy of the array
	 * @throws IllegalArgumentException if items is null
	 */
	@NonNull
	public static <T> T[] copyOfType(@NonNull T[] items,@NonNull Class<T> type)
	{
		if(items == null) throw new IllegalArgumentException("list cannot be null");

		// The copy is created with the given component type, so System.arraycopy throws
		// ArrayStoreException if an element is not an instance of type.
		T[] result = (T[])Array.newInstance(type, items.length);
		System.arraycopy(items,0,result,0,items.length);
		return result;
	}

	/**
	 * Copies the specified array, truncating or padding with nulls (if necessary) so the copy has the specified length.
	 * <p>For all indices that are valid in both the original array and the copy, the two arrays will contain identical values.
	 * For any indices that are valid in the copy but not the original, the copy will contain null.
	 * Such indices will exist if and only if the specified length is greater than that of the original array.
	 * <p>The resulting array is of exactly the same class as the original array.
	 * @param original the array to be copied
	 * @param newLength the length of the copy to be returned
	 * @return a copy of the original array, truncated or padded with nulls to obtain the specified length
	 * @throws NegativeArraySizeException if newLength is negative
	 * @throws NullPointerException original is null
	 */
	@NonNull
	public static <T> T[] copyOfLength(@NonNull T[] original, int newLength)
	{
		if (original == null)
		{
			throw new NullPointerException("original cannot be null");
		}
		if (newLength < 0)
		{
			throw new NegativeArraySizeException(Integer.toString(newLength));
		}

		// The copy takes the runtime component type of original rather than T. An Object[]
		// variable holding a String[] therefore yields a String[].
		T[] newArray =(T[]) Array.newInstance(original.getClass().getComponentType(), newLength);
		// Only the overlapping part is copied. With length 3 and newLength 5, indices 3 and 4 stay
		// null. With newLength 2, only indices 0 and 1 are copied.
		System.arraycopy(original, 0, newArray, 0, Math.min(original.length, newLength));
		return newArray;
	}

	/**
	 * Concatenates two lists of the same type
	 * @param a the first list
	 * @param b the second list
	 * @param <T> the type of list
	 * @return a concatenated of the first and second lists
	 * @throws IllegalArgumentException if a or b are null
	 */
	@NonNull
	public static <T> ArrayList<T> concat(@NonNull List<? extends T> a, @NonNull List<? extends T> b)
	{
		if (a == null)
		{
			throw new IllegalArgumentException("a cannot be null");
		}
		if (b == null)
		{
			throw new IllegalArgumentException("b cannot be null");
		}

		ArrayList<T> result = new ArrayList<>();
		// All of a comes before all of b, and duplicates are kept.
		result.addAll(a);
		result.addAll(b);
		return result;
	}

	/**
	 * Inserts the given number of nulls at the start of the list
	 * @param unpaddedList the list to pad
	 * @param untilMaxLength the number of nulls to insert, must be greater than zero
	 * @return the list passed in, modified in place
	 * @throws IllegalArgumentException if untilMaxLength is not positive
	 */
	@NonNull
	public static <T> List<T> padWithNulls(@NonNull List<T> unpaddedList, int untilMaxLength)
	{
		if(untilMaxLength <= 0)
		{
			throw new IllegalArgumentException("invalid count:" + untilMaxLength);
		}

		for(int i = 0; i < untilMaxLength; i++)
		{
			// Each null is inserted at index i, just after the nulls already inserted. [a, b]
			// padded by 2 becomes [null, null, a, b]. The list must support add(int, E).
			unpaddedList.add (i + 0, null);
		}
		return unpaddedList;
	}

	/**
	 * Removes duplicates from a collection in place, keeping the last occurrence of each item
	 * @param items the collection for which duplicates should be removed
	 */
	public static void removeDuplicates(@NonNull Collection<?> items)
	{
		// Items are counted by equals/hashCode. HashMap accepts a null key, so nulls are counted
		// too.
		Map<Object, Integer> counts = new HashMap<>();

		for(Object item : items)
		{
			int count = 0;
			if(counts.containsKey(item)) count = counts.get(item);

			count++;

			counts.put(item,count);
		}

		Iterator<?> iterator = items.iterator();
		while(iterator.hasNext())
		{
			Object item = iterator.next();
			// Every item was counted in the first pass, so get never returns null here as long as
			// the collection is unchanged between the passes.
			int count = counts.get(item);
			// An item is removed while later copies remain, so the last occurrence survives. For
			// [a, b, a], a is counted 2: the first a is removed and its count drops to 1, and the
			// second a is kept, giving [b, a]. The iterator must support remove.
			if(count > 1)
			{
				iterator.remove();
			}
			count--;
			counts.put(item,count);
		}
	}

	public interface FilterFunction<T>
	{
		/**
		 * @param item the item to filter
		 * @return true to keep the item, false to remove
		 */
		boolean test(@Nullable T item);
	}

	/**
	 * Filters an array using the predicate.
	 * @param items the array to filter, not null
	 * @param predicate the predicate to apply, not null
	 * @return a new list containing the filtered items
	 */
	@NonNull
	public static <T> ArrayList<T> filterArray(@NonNull T[] items, @NonNull FilterFunction<T> predicate)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		ArrayList<T> result = new ArrayList<>();
		for(T t : items)
		{
			// The predicate is also called for null elements. Kept items stay in array order.
			if(predicate.test(t))
			{
				result.add(t);
			}
		}
		return result;
	}

	/**
	 * Filters a collection using a predicate.
	 * @param items the collection to filter. Not null
	 * @param predicate the predicate to apply
	 * @return a list of items where the predicate returned true
	 */
	@NonNull
	public static <T> ArrayList<T> filterCollection(@NonNull Collection<? extends T> items, @NonNull FilterFunction<T> predicate)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		ArrayList<T> result = new ArrayList<>();
		for(T t : items)
		{
			if(predicate.test(t))
			{
				result.add(t);
			}
		}
		return result;
	}

	public interface MapFunction<S,T>
	{
		/**
		 * @param item the item to convert
		 * @return an item of type T which the source item has been mapped to
		 */
		@Nullable
		T apply(@Nullable S item);
	}

	/**
	 * Maps items from one type to another, filtering out the items that don't map
	 * @param items the items to convert
	 * @param mapFunction the function to call to convert an item
	 * @return a list containing the mapped items
	 */
	@NonNull
	public static <S, T> ArrayList<T> mapNotNull(@NonNull Collection<? extends S> items, @NonNull MapFunction<S, T> mapFunction)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		ArrayList<T> result = new ArrayList<>();
		for(S item : items)
		{
			T mappedItem = mapFunction.apply(item);
			// Items that map to null are dropped, so result positions need not match input
			// positions.
			if(mappedItem != null)
			{
				result.add(mappedItem);
			}
		}
		return result;
	}

	/**
	 * Maps all the items from a collection to another type
	 * @param items the items to convert. Not null
	 * @param mapFunction the function called to convert the item
	 * @return a list containing the mapped items. May contain nulls
	 */
	@NonNull
	public static <S, T> ArrayList<T> mapAll(@NonNull Collection<? extends S> items, @NonNull MapFunction<S, T> mapFunction)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		ArrayList<T> result = new ArrayList<>();
		for(S item : items)
		{
			// There is exactly one output per input, in iteration order, and null results are
			// kept.
			result.add(mapFunction.apply(item));
		}
		return result;
	}

	public interface GenerationFunction<T>
	{
		/**
		 * @param index the position of the generated item
		 * @return an item of type T which fits the position.
		 */
		@Nullable
		T generate(int index);


	}

	public interface MapIndexedFunction<S, T>
	{
		/**
		 * @param item the item to convert or null
		 * @param index the index of the item
		 * @return the mapped object and maybe null
		 */
		@Nullable
		T apply(@Nullable S item,int index);
	}

	public interface FindFunction<T>
	{
		boolean test(@Nullable T item);
	}

	public interface IndexOfFunction<T>
	{
		boolean test(@Nullable T item);
	}

	/**
	 * Map items to another type
	 * @param items the items to convert. Not null
	 * @param mapFunction the function to call to map an item
	 * @return a list containing the mapped objects (may contain nulls)
	 */
	@NonNull
	public static<S, T> ArrayList<T> mapIndexed(@NonNull S[] items, @NonNull MapIndexedFunction<S, T> mapFunction)
	{
		if(items == null) throw new IllegalArgumentException("items cannot be null");

		ArrayList<T> result = new ArrayList<>();
		for(int i = 0; i < items.length; i++)
		{
			// The index passed is the array position, so result.get(i) always comes from items[i].
			T mappedItem = mapFunction.apply(items[i], i);
			result.add(mappedItem);
		}
		return result;
	}

	public static boolean isNullOrEmpty(@Nullable Collection<?> items)
	{
		// A null collection and an empty one are treated the same.
		return items == null || items.isEmpty();
	}
}

/*
 * Sorts an object array in place with a recursive quicksort ordered by a caller-supplied
 * Comparator, returning the same array. sort passes null and empty arrays straight back, quicksort
 * partitions around the middle element and recurses on each side, and exchange swaps two slots.
 * main sorts seven Integers and prints them.
 */
package com.mibelia.pinyin.wd.util;

import java.util.Comparator;

public class QuickSort<T> {
    public T[] sort(T[] itemArray, Comparator<T> c) {

        if (itemArray == null || itemArray.length == 0) {
            return itemArray;
        }

        this.quicksort(itemArray, 0, itemArray.length - 1, c);

        return itemArray;
    }

    private void quicksort(T[] itemArray, int low, int high, Comparator<T> c) {
        int i = low, j = high;
        // The pivot is the middle element; for main's seven values it is index (0+6)/2 = 3, value
        // 4.
        T pivot = itemArray[(low + high) / 2];
        while (i <= j) {
            while (c.compare(itemArray[i], pivot) < 0) {
                i++;
            }
            while (c.compare(itemArray[j], pivot) > 0) {
                j--;
            }
            // Both indices step past a swapped pair, so the loop ends once i has crossed j.
            if (i <= j) {
                exchange(itemArray, i, j);
                i++;
                j--;
            }
        }
        // Recursion happens only on ranges still holding at least two elements, bounded by the
        // crossed j and i.
        if (low < j)
            quicksort(itemArray, low, j, c);
        if (i < high)
            quicksort(itemArray, i, high, c);
    }

    private void exchange(T[] arr, int i, int j) {
        T temp = arr[i];
        arr[i] = arr[j];
        arr[j] = temp;
    }

    public static void main(String[] argv) {
        Integer[] intArray = new Integer[7];
        intArray[0] = 1;
        intArray[1] = 2;
        intArray[2] = 5;
        intArray[3] = 4;
        intArray[4] = 3;
        intArray[5] = 9;
        intArray[6] = 7;

        QuickSort<Integer> qs = new QuickSort<Integer>();
        qs.sort(intArray, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1 - o2;
            }
        });

        for (int i : intArray) {
            System.out.println(i);
        }
    }
}

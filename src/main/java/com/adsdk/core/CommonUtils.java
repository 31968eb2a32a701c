/*
 * Static helpers for whole calendar-day differences, binary search in sorted int arrays, parsing
 * comma-separated positive integers and linear search in an int array.
 */
package com.adsdk.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class CommonUtils {
    // 计算两个时间之间的天数差异
    public static int daysBetween(long startTime, long endTime) {
        // Both times are cut to the start of their date in the default time zone. The difference
        // is rounded, so 23- or 25-hour days still count as one: 23:00 on day 1 to 01:00 on day 2
        // gives 1. An end before start gives a negative count.
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startTime);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endTime);

        // 将时间设置为仅年月日，不包括时分秒
        int startYear = startCal.get(Calendar.YEAR);
        int startMonth = startCal.get(Calendar.MONTH);
        int startDay = startCal.get(Calendar.DAY_OF_MONTH);

        int endYear = endCal.get(Calendar.YEAR);
        int endMonth = endCal.get(Calendar.MONTH);
        int endDay = endCal.get(Calendar.DAY_OF_MONTH);

        // 重新设置时间，只保留年月日
        startCal.clear();
        startCal.set(startYear, startMonth, startDay);

        endCal.clear();
        endCal.set(endYear, endMonth, endDay);

        long diffMillis = endCal.getTimeInMillis() - startCal.getTimeInMillis();
        return (int) Math.round(diffMillis / (double) (24 * 60 * 60 * 1000)); // 毫秒数转换为天数
    }

    // 通过二分查找，返回目标值的下标或其插入位置
    public static int searchSortedIndex(int[] sortedArray, int targetValue) {
        // Expects ascending order. Returns a matching index, else the count of elements below the
        // target: [2, 5, 9] with 6 gives 2, with 1 gives 0 and with 10 gives 3.
        if (sortedArray == null || sortedArray.length == 0) return 0;
        int left = 0;
        int right = sortedArray.length - 1;
        int resultIndex = -1;

        while (left <= right) {
            // 通过计算 mid,即使 left 和 right 的和超过了最大整数范围极大值（Integer.MAX_VALUE），它们的差值仍然不会超出范围，因此这种方式是安全的。
            int mid = left + (right - left) / 2;
            int midValue = sortedArray[mid];

            if (midValue == targetValue) {
                return mid;
            } else if (midValue < targetValue) {
                resultIndex = mid;  // 记录当前可能最后一个小于目标值的下标
                left = mid + 1;
            } else {
                right = mid - 1;
            }
        }
        return resultIndex + 1;  // 如果没有找到目标值，返回最后一个小于目标值的下标 + 1
    }

    // 解析数组
    public static int[] parseIntList(String input) {

        // Blank parts are skipped, but any non-numeric, zero or negative part empties the whole
        // result: "3, ,7" gives [3, 7] and "3,0" gives [].
        int[] empty = new int[0];

        if (input == null || input.isEmpty()) {
            return empty;
        }

        // 按逗号分隔
        String[] parts = input.split(",");

        List<Integer> resultList = new ArrayList<>();

        try {
            for (String part : parts) {
                // 去除前后空格
                part = part.trim();
                if (!part.isEmpty()) {
                    int value = Integer.parseInt(part);
                    if (value <= 0) {
                        return empty;
                    }
                    resultList.add(value);
                }
            }
        } catch (NumberFormatException e) {
            return empty;
        }

        // 转换为 int[]
        int[] resultArray = new int[resultList.size()];
        for (int i = 0; i < resultList.size(); i++) {
            resultArray[i] = resultList.get(i);
        }
        return resultArray;
    }

    /**
     * Returns the first position of id, or -1 when it is absent or the array is null.
     */
    public static int indexOf(int[] array, int id) {
        // 检查空或无效输入
        if (array == null) {
            return -1;
        }

        // 遍历数组查找ID
        for (int i = 0; i < array.length; i++) {
            if (array[i] == id) {
                return i; // 返回匹配元素的索引
            }
        }

        // 未找到ID
        return -1;
    }


}

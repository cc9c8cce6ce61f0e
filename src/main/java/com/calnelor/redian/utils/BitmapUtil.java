/*
 * Four parallel tables of drawable ids: current-page and total-page numerals, each in white and in
 * black, where entry i shows the number i + 1. Every table must keep exactly 20 entries in this
 * order, because callers compute indexes from page numbers.
 */
package com.calnelor.redian.utils;

import com.calnelor.fmyoudian.R;

/**
 * Page numeral drawables of the recommendation pages: entry n-1 shows the number n (1..20).
 * Pages use cur[index - 1] and tot[total - 2], as the cover page is not counted.
 */
public class BitmapUtil {

	/**
	 * Example: page 3 uses cur_num_white[2], the drawable for 3. Valid page indexes run from 1 to
	 * 20; a larger one throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] cur_num_white = {
			R.drawable.page_num_cur_white_01, R.drawable.page_num_cur_white_02, R.drawable.page_num_cur_white_03, R.drawable.page_num_cur_white_04,
			R.drawable.page_num_cur_white_05, R.drawable.page_num_cur_white_06, R.drawable.page_num_cur_white_07, R.drawable.page_num_cur_white_08,
			R.drawable.page_num_cur_white_09, R.drawable.page_num_cur_white_10, R.drawable.page_num_cur_white_11, R.drawable.page_num_cur_white_12,
			R.drawable.page_num_cur_white_13, R.drawable.page_num_cur_white_14, R.drawable.page_num_cur_white_15, R.drawable.page_num_cur_white_16,
			R.drawable.page_num_cur_white_17, R.drawable.page_num_cur_white_18, R.drawable.page_num_cur_white_19, R.drawable.page_num_cur_white_20 };

	/**
	 * Example: 6 pages including the cover count as 5, so the page uses tot_num_white[6 - 2] =
	 * tot_num_white[4], the drawable for 5. Totals run from 2 to 21.
	 */
	public static final int[] tot_num_white = {
			R.drawable.page_total_white_01, R.drawable.page_total_white_02, R.drawable.page_total_white_03, R.drawable.page_total_white_04,
			R.drawable.page_total_white_05, R.drawable.page_total_white_06, R.drawable.page_total_white_07, R.drawable.page_total_white_08,
			R.drawable.page_total_white_09, R.drawable.page_total_white_10, R.drawable.page_total_white_11, R.drawable.page_total_white_12,
			R.drawable.page_total_white_13, R.drawable.page_total_white_14, R.drawable.page_total_white_15, R.drawable.page_total_white_16,
			R.drawable.page_total_white_17, R.drawable.page_total_white_18, R.drawable.page_total_white_19, R.drawable.page_total_white_20 };

	/**
	 * Same layout as cur_num_white, so switching colour keeps the index unchanged.
	 */
	public static final int[] cur_num_black = {
			R.drawable.page_num_cur_black_01, R.drawable.page_num_cur_black_02, R.drawable.page_num_cur_black_03, R.drawable.page_num_cur_black_04,
			R.drawable.page_num_cur_black_05, R.drawable.page_num_cur_black_06, R.drawable.page_num_cur_black_07, R.drawable.page_num_cur_black_08,
			R.drawable.page_num_cur_black_09, R.drawable.page_num_cur_black_10, R.drawable.page_num_cur_black_11, R.drawable.page_num_cur_black_12,
			R.drawable.page_num_cur_black_13, R.drawable.page_num_cur_black_14, R.drawable.page_num_cur_black_15, R.drawable.page_num_cur_black_16,
			R.drawable.page_num_cur_black_17, R.drawable.page_num_cur_black_18, R.drawable.page_num_cur_black_19, R.drawable.page_num_cur_black_20 };

	/**
	 * Same layout as tot_num_white; the cover-adjusted index total - 2 applies here too.
	 */
	public static final int[] tot_num_black = {
			R.drawable.page_total_black_01, R.drawable.page_total_black_02, R.drawable.page_total_black_03, R.drawable.page_total_black_04,
			R.drawable.page_total_black_05, R.drawable.page_total_black_06, R.drawable.page_total_black_07, R.drawable.page_total_black_08,
			R.drawable.page_total_black_09, R.drawable.page_total_black_10, R.drawable.page_total_black_11, R.drawable.page_total_black_12,
			R.drawable.page_total_black_13, R.drawable.page_total_black_14, R.drawable.page_total_black_15, R.drawable.page_total_black_16,
			R.drawable.page_total_black_17, R.drawable.page_total_black_18, R.drawable.page_total_black_19, R.drawable.page_total_black_20 };
}

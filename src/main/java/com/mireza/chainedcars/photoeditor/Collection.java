/*
 * Registers the chain background artwork by appending twenty full-size drawable ids to the last
 * inner list of bgs and twenty small button drawable ids to the last inner list of bgs_small, both
 * in ascending order, so position i in one list matches position i in the other. Callers must add
 * an inner list to each outer list before calling, because get(size() - 1) on an empty outer list
 * throws IndexOutOfBoundsException.
 */
package com.mireza.chainedcars.photoeditor;

import android.app.Activity;

import java.util.ArrayList;

public class Collection {
	
	/**
	 * Appends rather than replaces, so calling it twice on the same inner lists doubles every
	 * entry. The two runs of twenty must keep the same length and order for the index pairing to
	 * hold.
	 */
	protected void fill(Activity context, ArrayList<ArrayList<Integer>> bgs, ArrayList<ArrayList<Integer>> bgs_small) {
		
		// Use only one element in bgs and bgs_small ArrayLists
		
		bgs.get(bgs.size() - 1).add(R.drawable.chain_01);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_02);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_03);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_04);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_05);
		
		bgs.get(bgs.size() - 1).add(R.drawable.chain_06);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_07);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_08);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_09);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_10);
		
		bgs.get(bgs.size() - 1).add(R.drawable.chain_11);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_12);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_13);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_14);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_15);
				
		bgs.get(bgs.size() - 1).add(R.drawable.chain_16);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_17);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_18);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_19);
		bgs.get(bgs.size() - 1).add(R.drawable.chain_20);

		// The small versions follow in the same order as the large ones above, so chain_but_07
		// lands at the same index as chain_07.
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_01);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_02);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_03);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_04);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_05);
		
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_06);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_07);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_08);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_09);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_10);
		
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_11);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_12);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_13);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_14);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_15);
				
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_16);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_17);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_18);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_19);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.chain_but_20);
	}

}

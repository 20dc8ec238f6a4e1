/*
 * Keeps a static list of tips, each with an id, text and hide delay. init must run first to fill
 * the list; GetTip then searches it linearly and returns null for an unknown id.
 */
package com.selvarix.wordcraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Tips.
 */
public class Tip 
{
	public int id;
	public String tipText;
	/**
	 * Every tip keeps this default of 5, because init never sets it.
	 */
	public float hideDelay = 5;

	private static List<Tip> tips = new ArrayList<Tip>();
	
	public static Tip GetTip(int id)
	{
		for(Tip tip : tips)
		{
			if(tip.id == id)
				return tip;
		}
		
		return null;
	}
	
	public static void init()
	{
		// Ids come from this counter, so the four tips get 0 through 3 in the order they are
		// added.
		int i = 0;
		
		Tip tip = new Tip();
		tip.id = i++;
		tip.tipText = "You can stack tiles ontop of existing tiles to make new words.";
		tips.add(tip);
		
		tip = new Tip();
		tip.id = i++;
		tip.tipText = "Glowing letters are worth tripple the value of normal letters.";
		tips.add(tip);
		
		tip = new Tip();
		tip.id = i++;
		tip.tipText = "Dice squares will give a random word multiplier from 2x through 6x.";
		tips.add(tip);
		
		tip = new Tip();
		tip.id = i++;
		tip.tipText = "Like playing with someone? Press menu and add them as a friend.";
		tips.add(tip);
	}
}

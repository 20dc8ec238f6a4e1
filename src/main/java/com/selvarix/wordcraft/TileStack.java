package com.selvarix.wordcraft;

import java.util.ArrayList;

/**
 * Collection class holding tiles that happen to be on top of each other.
 */
public class TileStack extends ArrayList<Tile>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @return last item in stack.
	 */
	public Tile last()
	{
		// Returns null on an empty stack so callers can test for a free cell.
		if(size() > 0)
		{
			return get(size()-1);
		}

		return null;
	}

}

/*
 * Builds a fixed list of three special items (doubler, tripler, bomb) with their titles,
 * descriptions, starting quantities and icon names. Each item's id is set after it is added, to
 * its list index: 0, 1 and 2. This overwrites the default id of 1. getSpecials returns the same
 * list object the manager holds, so changes made by callers, such as to quantities, are seen by
 * every user of this manager.
 */
package com.selvarix.wordcraft;

import java.util.ArrayList;
import java.util.List;

public class SpecialManager {
	private final List<SpecialItem> specials;

	SpecialManager() {
		specials = new ArrayList<SpecialItem>();
		SpecialItem special = new SpecialItem();
		special.title = "Word Doubler";
		special.description = "Doubles your next word's\ntotal score.";
		special.qty = 3;
		special.icon = "special-double";
		specials.add(special);
		// indexOf runs after add, so it finds the item just appended and gives its position.
		special.id = this.specials.indexOf(special);

		special = new SpecialItem();
		special.title = "Word Tripler";
		special.description = "Triples your next word's\ntotal score.";
		special.qty = 1;
		special.icon = "special-triple";
		specials.add(special);
		special.id = this.specials.indexOf(special);

		special = new SpecialItem();
		special.title = "Word Bomb";
		special.description = "Opponent must play a 50 point\nword or they lose 25 points.";
		special.qty = 1;
		special.icon = "special-bomb";
		specials.add(special);
		special.id = this.specials.indexOf(special);
	}

	public List<SpecialItem> getSpecials() {
		return specials;
	}
}

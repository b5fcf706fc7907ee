/*
 * Holds one place suggestion: the name that toString returns, plus okres and obec ids.
 */
package sk.landaria.android.api;

import java.io.Serializable;

public class Suggestion  implements Serializable {
    private static final long serialVersionUID = -6140753412959364038L;
	
    public String name;
    public int okres_id;
    public int obec_id;

    public Suggestion(String name, int id_okres, int id_obec) {
        this.name = name;
        this.okres_id = id_okres;
        this.obec_id = id_obec;
    }

    @Override
    public String toString() {
        return name;
    }
    
    /**
     * True when obec_id is 0. SuggestionFactory sets 0 for district, county and country entries,
     * and optInt also gives 0 for a missing id_obec.
     */
    public boolean isOkres() {
    	return obec_id == 0;
    }
}

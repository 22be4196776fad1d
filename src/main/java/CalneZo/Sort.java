package CalneZo;

import java.util.Vector;

/**
 * Static helpers for ordering and merging contact lists.
 */
public class Sort {

    /**
     * Compare two contacts by the alphabetical order of their display names (an ascending order)
     */
    public static int compare(Contact c1, Contact c2) {

        String name1 = c1.getName();
        String name2 = c2.getName();

        int result = name1.compareTo(name2);

        // If the two names are different, return
        if (result != 0) return result;
        
        // If the two contacts have the same name, order them by status
        return c1.getStatus() - c2.getStatus();
        
    }

    /**
     * Creates a copy of the first contact; the contacts are not swapped
     */
    public static void swap(Contact c1, Contact c2) {

        Contact temp = new Contact(c1.getJid(), c1.getName(), c1.getDisplayPicture(), c1.getStatus());

        
        
    }

    /**
     * Sorts a vector which contains contacts in alphabetical order (an ascending order)
     * @param vector : a vector which contains contacts
     */
    public static void sortByNameThenStatus(Vector vector) {

        int numsBeingSorted = vector.size();

        for (int k = 1; k < numsBeingSorted; k++) {

            for (int j = 0; j < numsBeingSorted - k; j++) {

                Contact c1 = (Contact) vector.elementAt(j);
                Contact c2 = (Contact) vector.elementAt(j + 1);

                if (compare(c1, c2) > 0) {

                    vector.setElementAt(c2, j);
                    vector.setElementAt(c1, j + 1);
                }
            }
        }

    }
    
    /**
     * Returns a new vector with all rooms first, then all friends, in their original order; inputs
     * are not changed.
     */
    public static Vector combineVectors(Vector rooms, Vector friends) {
    
    	Vector combined = new Vector();
    	
    	for(int i=0; i<rooms.size(); i++) {
    	
    		combined.addElement(rooms.elementAt(i));
    		
    	}
    	
    	for(int i=0; i<friends.size(); i++) {
    		
    		combined.addElement(friends.elementAt(i));
    		
    	}
    	
    	return combined;
    	
    }

}

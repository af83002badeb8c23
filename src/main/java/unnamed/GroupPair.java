/*
 * Holds two category groups as a fixed pair, set once in the constructor and exposed through
 * read-only getters.
 */
package unnamed;

public class GroupPair {

    private CategoryGroup first;
    private CategoryGroup second;


    public GroupPair(CategoryGroup first, CategoryGroup second) {
        this.first = first;
        this.second = second;
    }


    public CategoryGroup getFirst() {
        return first;
    }


    public CategoryGroup getSecond() {
        return second;
    }
}

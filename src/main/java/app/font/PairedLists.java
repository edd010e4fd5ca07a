/*
 * Keeps two parallel string lists in which entries at the same index form a pair, and answers
 * lookups across them. It can return the distinct values of either side, return the values paired
 * with entries that contain a search string, or test whether an exact pair exists. setLists
 * replaces both lists with copies of its arguments, and every query reads those copies. Returned
 * lists are de-duplicated and come back in HashSet order, not insertion order.
 */
package app.font;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PairedLists {

    private ArrayList<String> firstValues = new ArrayList<>();
    private ArrayList<String> secondValues = new ArrayList<>();
    private ArrayList<String> pairs = new ArrayList<>();

    private ArrayList<String> combinePairs(ArrayList<String> listOne, ArrayList<String> listTwo){
        ArrayList<String> combinedList = new ArrayList<>();
        for (int i =0;i<listOne.size();i++){
            String a = firstValues.get(i)+listTwo.get(i);
            combinedList.add(a);
        }
        return combinedList;
    }

    /**
     * Passes the values through a HashSet, so ["b","a","b"] comes back as "a" and "b" in no
     * guaranteed order.
     */
    private ArrayList<String> removeDuplicates(ArrayList<String> input){
        ArrayList<String> uniqueList;
            uniqueList= new ArrayList<>(input);
        Set<String> set1 = new HashSet<>(uniqueList);
        uniqueList.clear();
        uniqueList.addAll(set1);
        return uniqueList;
    }

    public void setLists(ArrayList<String> firsts, ArrayList<String> seconds){
        firstValues.clear();
        secondValues.clear();
        firstValues = new ArrayList<>(firsts);
        secondValues = new ArrayList<>(seconds);
        // Both fields are assigned before combining, so firstValues already holds the new list
        // here. For example, firsts ["a","b"] and seconds ["x","y"] give ["ax","by"]. seconds must
        // be at least as long as firsts, or get throws IndexOutOfBoundsException.
        pairs = combinePairs(firsts,seconds) ;
    }

    /**
     * Empty strings never match. Both values must appear at the same index of their own lists.
     */
    public boolean containsPair(String a, String b){
        // A null argument throws on length(). The index loop stops at the shorter list. With
        // firsts ["a","b"] and seconds ["x","y"], ("b","y") is true, but ("a","y") is false even
        // though both values exist.
        boolean firstValid = a.length()>0 && firstValues.contains(a);
        boolean secondValid = b.length()>0 && secondValues.contains(b);
        boolean pairValid = false;
        for (int i = 0; i < firstValues.size() && i < secondValues.size(); i++) {
            if (firstValues.get(i).equals(a) && secondValues.get(i).equals(b)) {
                pairValid = true;
            }
        }
        return firstValid && secondValid && pairValid;
    }

    public ArrayList<String> getFirstValues() {
        ArrayList<String> list = new ArrayList<>(firstValues);
        return removeDuplicates(list);
    }

    public ArrayList<String> getSecondValues() {
        ArrayList<String> list = new ArrayList<>(secondValues);
        return removeDuplicates(list);
    }

    /**
     * Matches by substring, not equality. With seconds ["xy","z"] and firsts ["a","b"], searching
     * "y" returns ["a"], and an empty search matches every entry. firstValues must be at least as
     * long as secondValues, or get throws.
     */
    public ArrayList<String> getFirstsBySecond(String secondSearch) {
        ArrayList<String> list = new ArrayList<>();
        int i=0;
        for (String next : secondValues) {
            if (next.contains(secondSearch)){
                list.add(firstValues.get(i));
            }
            i++;
        }
        return removeDuplicates(list);
    }

    /**
     * Same as getFirstsBySecond with the roles swapped; a match at an index beyond the end of
     * secondValues throws IndexOutOfBoundsException.
     */
    public ArrayList<String> getSecondsByFirst(String firstSearch) {
        ArrayList<String> list = new ArrayList<>();
        int i=0;

        for (String next : firstValues) {
            if (next.contains(firstSearch)){
                list.add(secondValues.get(i));
            }
            i++;
        }
        return removeDuplicates(list);
    }
}

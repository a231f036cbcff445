/*
 * Plain holder for six public strings, with no parsing or behavior of its own.
 */
package skylight.model;

public class Item {
    public String status, sender, gift;
    public String item_id, name, icon;
}

/*
 * Holds a category and field with a value; setValue trims surrounding whitespace and keeps null as
 * null.
 */
package app.db.entity;

public class Parameter {
    public String value;
    public String category;
    public String field;

    public Parameter(String category, String field) {
        this.category = category;
        this.field = field;
    }

    public void setValue(String value) {
        this.value = value != null ? value.trim() : null;
    }
}

package dev.ttx.api.model;

/**
 * A hub (depot) offered in the line-haul destination spinner.
 */
public class Hub {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

// Stand-in for de.codecrafters TableView's model.TableColumnModel, which the registry does not
// serve: tells the TableView how much width each column gets, as a LinearLayout weight.
package de.codecrafters.tableview.model;

public abstract class TableColumnModel {

    /** The layout weight of the given column's header and cells. */
    public abstract int getColumnWeight(int columnIndex);
}

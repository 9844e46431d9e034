// Stand-in for de.codecrafters TableView's listeners.TableDataClickListener, which the registry
// does not serve: told which row was tapped and the data shown in it.
package de.codecrafters.tableview.listeners;

public interface TableDataClickListener<T> {

    void onDataClicked(int rowIndex, T clickedData);
}

/*
 * Collects every result set created on it, in creation order, and prints them all in that order as
 * one text.
 */
package usda.weru.weps.reports.query;

import java.util.ArrayList;
import java.util.List;

/**
 * The report connection: holds the result sets made on it, in the order they were made.
 */
public class WepsConnection {
  List<WepsResultSet> m_resultSets = new ArrayList<WepsResultSet>();

  /**
   * Package-private, and called by the WepsResultSet constructor, so each set is listed once when
   * it is made.
   */
  void add(WepsResultSet resultSet)
  {
    m_resultSets.add(resultSet);
  }

  /**
   * Prints each result set: its name, its column names and its rows.
   */
  @Override
  public String toString()
  {
    StringBuilder text = new StringBuilder();
    for(WepsResultSet resultSet : m_resultSets)
    {
      text.append(resultSet.toString());
    }
    return text.toString();
  }
}

/*
 * Declares the storage operations for Drawing records: synchronous count, update, bulk insert,
 * unlock and full read, plus LiveData queries observed by id, title, or list filter and ordering.
 */
package com.syvalio.pixel.coloring.model;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface DrawingDao {
    int getUpdateCount();

    void update(Drawing drawing);

    void insertAll(List<Drawing> drawings);

    void unlockById(long id);

    LiveData<Drawing> observeById(long id);

    LiveData<Drawing> observeByTitle(String title);

    LiveData<List<Drawing>> observeIncomplete();

    LiveData<List<Drawing>> observeRecent();

    LiveData<List<Drawing>> observeWorksIncompleteFirst();

    LiveData<List<Drawing>> observeWorks();

    List<Drawing> getAllSync();

}

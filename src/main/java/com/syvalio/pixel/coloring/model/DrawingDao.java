package com.syvalio.pixel.coloring.model;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface DrawingDao {
    int count();

    void insert(Drawing drawing);

    void insertAll(List<Drawing> drawings);

    void deleteById(long id);

    /**
     * Each observe method returns LiveData, which pushes a new value when the matching rows
     * change.
     */
    LiveData<Drawing> observeById(long id);

    LiveData<Drawing> observeByPath(String path);

    LiveData<List<Drawing>> observeAll();

    LiveData<List<Drawing>> observeRecent();

    LiveData<List<Drawing>> observeStarred();

    LiveData<List<Drawing>> observePublished();

    /**
     * Runs on the calling thread, unlike the LiveData methods.
     */
    List<Drawing> getAllSync();

}

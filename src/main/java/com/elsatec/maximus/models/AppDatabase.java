package com.elsatec.maximus.models;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * The local car database. AppDatabase_Impl is its implementation.
 */
@Database(entities = CarDataModel.class, version = 2)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract CarDataInterface carDataModelInterface();

    /**
     * One shared instance. Its callers run on the main thread.
     */
    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "car-database")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}

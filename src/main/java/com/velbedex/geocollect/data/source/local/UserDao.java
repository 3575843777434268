package com.velbedex.geocollect.data.source.local;

import androidx.room.Dao;

/**
 * The logged user is kept in Prefs by UserRepository, so nothing about users is stored in the
 * database.
 */
@Dao
public interface UserDao {
}

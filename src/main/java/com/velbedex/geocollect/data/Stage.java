package com.velbedex.geocollect.data;

/**
 * A work stage listed by StageDataSource.
 */
public class Stage {
}

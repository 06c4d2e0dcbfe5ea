package com.calrera.models;

/**
 * One instrument's tick from the ticker. Nothing reads its fields yet.
 */
public class Tick {
}

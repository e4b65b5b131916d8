/*
 * Adds nothing to android.graphics.Matrix. ImageGetterBase uses it to scale bitmaps.
 */
package com.lanbevex.lanbevex.ui;

import android.graphics.Matrix;

public class MatrixBase extends Matrix {
}

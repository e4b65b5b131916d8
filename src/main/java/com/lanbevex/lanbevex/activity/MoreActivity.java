/*
 * An activity with no behaviour beyond what ActivityBase provides.
 */
package com.lanbevex.lanbevex.activity;

import com.lanbevex.lanbevex.sys.ActivityBase;

public class MoreActivity  extends ActivityBase
{
}

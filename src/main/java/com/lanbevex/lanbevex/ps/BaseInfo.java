/*
 * Empty parcelable base joining ObjectParcelable with the E.PS and E.DataBase interfaces.
 */
package com.lanbevex.lanbevex.ps;

import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.ObjectParcelable;

public class BaseInfo extends ObjectParcelable implements E.PS, E.DataBase{
}

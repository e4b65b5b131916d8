/*
 * A list of arbitrary objects with no behavior of its own; iterators work on a snapshot, so
 * reading while other threads write never throws ConcurrentModificationException.
 */
package com.lanbevex.lanbevex.util;

import java.util.concurrent.CopyOnWriteArrayList;

public class DraftList extends CopyOnWriteArrayList<Object> {

	private static final long serialVersionUID = 3277532647983758773L;

	//CopyOnWriteArrayList采用了一种叫做写时复制的方法，当有新元素添加到CopyOnWriteArrayList时，先从原有的数组中拷贝一份出来，然后在新的数组做写操作，写完之后，再将原来的数组引用指向到新数组。CopyOnWriteArrayList的整个add操作都是在锁的保护下进行的。这样做是为了避免在多线程并发add时，发生数据不一致的情况
}

/*
 * An unbounded FIFO shared between sending threads and the output thread. The list serves as both
 * lock and wait condition, and notifyAll in add wakes any waiting next.
 */
package cn.com.quarelor.ldbook.web;

import java.util.LinkedList;

/**
 * 外出消息队列：发送方 add，OutputThread 用 next 等待并取出下一条。<br>
 * 放入的不是字节数组（OutputThread.close 放入的 ""）时，next 返回 null，发送线程据此结束。
 */
public class Queue
{

	private final LinkedList<Object> _Items = new LinkedList<Object>();

	public void add(Object o)
	{
		synchronized (_Items)
		{
			_Items.addLast(o);
			_Items.notifyAll();
		}
	}

	/**
	 * 取出最早放入的一条，队列为空时一直等待；取到的是结束标记时返回 null。
	 */
	public Object next() throws InterruptedException
	{
		Object item;
		synchronized (_Items)
		{
			while (_Items.isEmpty())
			{
				_Items.wait();
			}
			item = _Items.removeFirst();
		}
		// The end marker is removed before null is returned, so it ends only one waiting consumer.
		return item instanceof byte[] ? item : null;
	}

	public void clear()
	{
		synchronized (_Items)
		{
			_Items.clear();
		}
	}

}

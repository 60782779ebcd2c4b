package cn.com.quarelor.ldbook.web;

import java.util.LinkedList;

/**
 * 外出消息队列：发送方 add，OutputThread 用 next 等待并取出下一条。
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
	 * 取出最早放入的一条，队列为空时一直等待。
	 */
	public Object next() throws InterruptedException
	{
		synchronized (_Items)
		{
			while (_Items.isEmpty())
			{
				_Items.wait();
			}
			return _Items.removeFirst();
		}
	}

	public void clear()
	{
		synchronized (_Items)
		{
			_Items.clear();
		}
	}

}

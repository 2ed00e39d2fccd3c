/*
 * Keeps bytes in a fixed circular array, where rear marks the next write and front the next read.
 * length() is their distance modulo size. One slot always stays empty so that front == rear means
 * empty, which leaves room for size - 1 bytes. Multi-byte writes are all-or-nothing, and GotoBack
 * can rewind reads.
 */
package com.MilaLix.MESourceLayer;

import android.util.Log;

public class ArrayQueue {

    byte[] buffer;
    int front;
    int rear;
    int size;

    public ArrayQueue(int sz) {
        size = sz;
        buffer = new byte[size];
        front = 0;
        rear = 0;

    }    

    //尾部添加数据
    
    public boolean enqueue(byte obj){
	
    	if ((rear +1) % size == front)
			return false;
		
		buffer[rear] = obj;
		rear = (rear + 1) % size;
	
		return true;
    }
    
    public boolean enqueue(byte[] obj){
    	
    	if ((rear +1) % size == front){
			return false;
    	}
    	
    	// 保留一个空位, 否则 rear 追上 front 后队列看起来为空
    	if (obj.length>=(size-length())){
    		return false;
    	}
    	
		// A write that crosses the array end fills up to index size - 1, then rear wraps to 0 and
		// the rest goes to the start.
		int rearleft = size - rear;
		if (rearleft >= obj.length)
	    {
	      System.arraycopy(obj, 0, buffer, rear, obj.length);
	      rear = (rear + obj.length) % size;
	    }
	    else
	    {
	      System.arraycopy(obj, 0, buffer, rear, rearleft);
	      rear = (rear + rearleft) % size;
	      System.arraycopy(obj, rearleft, buffer, rear, obj.length - rearleft);
	      rear = (rear + obj.length - rearleft) % size;
	    }
		
		return true;
    	
    }
    
    /**
     * Copies only the first datalength bytes of obj, which must hold at least that many.
     */
    public boolean enqueue(byte[] obj,int datalength){
    	
    	if ((rear +1) % size == front){
    		Log.e("enqueueErro11", "datalength is: "+ datalength +" size is :"+size+" front is :"+front);
			return false;
    	}
    	
    	// 保留一个空位, 否则 rear 追上 front 后队列看起来为空
    	if (datalength>=(size-length())){
    		Log.e("enqueueErro22", "datalength is: "+ datalength +" size is :"+size+" front is :"+front);
    		return false;
    	}
    	
		int rearleft = size - rear;
		if (rearleft >= datalength)
	    {
	      System.arraycopy(obj, 0, buffer, rear, datalength);
	      rear = (rear + datalength) % size;
	    }
	    else
	    {
	      System.arraycopy(obj, 0, buffer, rear, rearleft);
	      rear = (rear + rearleft) % size;
	      System.arraycopy(obj, rearleft, buffer, rear, datalength - rearleft);
	      rear = (rear + datalength - rearleft) % size;
	    }
		
		return true;
    	
    }
      
	//从头部取数据 

    public byte dequeue(){
	
		// An empty queue yields -1, the same as a stored byte of 0xFF, so length() must be checked
		// to tell them apart.
		byte item = -1;
		
		if (length() == 0)
		    return item;
		if(front < 0 || front > size)  
		{
			Log.e("dequeue00", " size is :"+size+" front is :"+front);			
		}
		
		item = buffer[front];
		front = (front + 1) % size;
	
		return item;
	
    }
    
    public byte[] dequeue(int len){
    	
		byte[] returnarray;
		
		returnarray = new byte[len];
		
		int rearleft = size - front;
	
	    // Returns null without consuming anything when fewer than len bytes are queued.
	    if ((length() == 0) || (length()<len))
	    {
	      Log.e("dequeue", "len is: "+ len + " length() is :" +length()+" front is :"+front);
	      returnarray=null;
	    }
	    else
	    {
	       if (rearleft >= len)
	       {
	         System.arraycopy(buffer, front, returnarray, 0, len);
	         front = (front + len) % size;
	       }
	       else
	       {
	         // Example: size 8, front 6, len 4 copies indices 6 and 7, then 0 and 1, and leaves
	         // front at 2.
	         System.arraycopy(buffer, front, returnarray, 0, rearleft);
	         System.arraycopy(buffer, 0, returnarray, rearleft, len - rearleft);
	         front = (front + len) % size;
	       }
	    }
            
		return returnarray;
    	
    }
    
    public int GotoBack(int offset) //指针回退
    {
    	// Moves front back so consumed bytes can be read again, wrapping below zero: size 8, front
    	// 1, offset 3 gives front 6. The rewound bytes must not have been overwritten by later
    	// writes.
    	if (front>=offset)
    		front=front-offset;
    	else
    	{  
    		front=front+size-offset;
            Log.e("ArrayQueue_GotoBack", "front is: "+ front);
    	}
    	return (rear + size - front) % size; 
    }


    public int length(){
		return (rear + size - front) % size;
    }
    

    
    /**
     * Only resets the indices; old bytes stay in buffer until later writes cover them.
     */
    public void clear(){
    	front=0;
    	rear=0;
    }
    
    
}

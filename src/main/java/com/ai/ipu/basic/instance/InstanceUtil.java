/*
 * Builds two helpers on Java serialization. One measures an object's serialized length in bytes,
 * and the other makes a deep copy by writing the object graph out and reading it back. Both need
 * every object in the graph to be Serializable.
 */
package com.ai.ipu.basic.instance;

import com.ai.ipu.basic.util.IpuUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class InstanceUtil {

	/**
	 * 计算一个类的实例有多大
	 * 
	 * @param o
	 * @return 单位是byte
	 * @throws IOException 
	 */
	public static int calculateClassInstance(Object o) throws IOException {
		ByteArrayOutputStream bo = null;
		ObjectOutputStream oo = null;
		try {
			bo = new ByteArrayOutputStream();
			oo = new ObjectOutputStream(bo);
			oo.writeObject(o);
			oo.flush();
			// The count includes the stream header and class descriptors, so it is the serialized
			// length and not the heap footprint.
			return bo.size();
		} finally {
			if (oo != null)
				oo.close();
		}
	}
	
	public static Object deepClone(Object src) {
		Object result = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
            objOut.writeObject(src);
            // Closing flushes the buffered object data before the bytes are read back.
            objOut.close();
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream ObjIn = new ObjectInputStream(byteIn);
            result  = ObjIn.readObject();
            ObjIn.close();
        } catch (Exception e) {
            // Any failure, such as a non-serializable field, is reported, and null is returned.
            IpuUtility.error("clone failed", e);
        }
        return result;
    }
}

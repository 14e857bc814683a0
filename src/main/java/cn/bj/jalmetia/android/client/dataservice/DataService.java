/*
 * Declares an empty interface with no methods for data service types.
 */
package cn.bj.jalmetia.android.client.dataservice;

public interface DataService {
}

/*
 * Empty base type that lets union fields and lists hold any model class.
 */
package cn.jalmetia.mcity.model.xml;

public class Common {

    public Common() {
    }
}

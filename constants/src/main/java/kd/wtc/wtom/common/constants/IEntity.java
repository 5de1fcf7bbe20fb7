/*
 * Implementers expose a primitive long id, which can never be null, and a String number.
 */
package kd.wtc.wtom.common.constants;

public interface IEntity {
    long getId();

    String getNumber();
}

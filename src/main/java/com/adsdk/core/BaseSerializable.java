/*
 * Empty abstract base whose only effect is making its subclasses Serializable.
 */
package com.adsdk.core;

import java.io.Serializable;

public abstract class BaseSerializable implements Serializable {
}

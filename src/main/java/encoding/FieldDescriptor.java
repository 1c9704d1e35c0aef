package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Descriptor of fields being encoded. */
public final class FieldDescriptor {
  private final String name;
  private final Map<Class<?>, Object> properties;

  /**
   * properties is always an empty or unmodifiable map, so a descriptor cannot change after it is
   * built.
   */
  private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }

  /** Creates a {@link Builder} for a descriptor with the given name. */
  public static Builder builder(String name) {
    return new Builder(name);
  }

  /** Creates a {@link FieldDescriptor} with given name and no properties. */
  public static FieldDescriptor of(String name) {
    return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
  }

  /** Get field name. */
  public String getName() {
    return name;
  }

  /** Gets the property associated with {@code tClass}, if nothing found, returns {@code null}. */
  public <T extends Annotation> T getProperty(Class<T> tClass) {
    // The unchecked cast holds because addProperty keys each value by its own annotationType.
    // Returns null when the type is absent.
    return (T) properties.get(tClass);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (!(other instanceof FieldDescriptor)) {
      return false;
    }

    FieldDescriptor that = (FieldDescriptor) other;

    // name must not be null, or equals and hashCode throw.
    return name.equals(that.name) && properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + properties.hashCode();
  }

  @Override
  public String toString() {
    // Only the values are printed, because each key is just the annotation type of its value.
    return "FieldDescriptor{" + "name=" + name + ", properties=" + properties.values() + "}";
  }

  /** Builder class for {@link FieldDescriptor}. */
  public static final class Builder {
    private final String name;
    private Map<Class<?>, Object> properties = null;

    Builder(String name) {
      this.name = name;
    }

    /** Builds and returns the {@link FieldDescriptor}. */
    public FieldDescriptor build() {
      return new FieldDescriptor(
          name,
          properties == null
              ? Collections.<Class<?>, Object>emptyMap()
              : Collections.unmodifiableMap(new HashMap<>(properties)));
    }

    /** Add a property, keyed by its annotation type. */
    public <T extends Annotation> Builder addProperty(T property) {
      if (properties == null) {
        properties = new HashMap<>();
      }
      // A second property of the same annotation type replaces the first one.
      properties.put(property.annotationType(), property);
      return this;
    }
  }
}

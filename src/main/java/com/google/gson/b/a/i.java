/*
 * A Gson TypeAdapterFactory that reads and writes plain objects by reflection over their declared
 * fields. create gets an ObjectConstructor for the type, then walks the class and each superclass
 * up to Object, building a b_2 for every field the Excluder keeps. These go into a LinkedHashMap
 * keyed by JSON name. Adapter a_2 writes the entries in that map's order, and on reading it looks
 * up each incoming name in the same map.
 */
package com.google.gson.b.a;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.JsonAdapterAnnotationTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class i implements TypeAdapterFactory
{
	private final ConstructorConstructor a;
	private final FieldNamingStrategy b;
	private final Excluder c;
	private final JsonAdapterAnnotationTypeAdapterFactory d;

	public i(ConstructorConstructor constructorConstructor, FieldNamingStrategy fieldNamingStrategy, Excluder excluder,
			JsonAdapterAnnotationTypeAdapterFactory adapterFactory)
	{
		this.a = constructorConstructor;
		this.b = fieldNamingStrategy;
		this.c = excluder;
		this.d = adapterFactory;
	}

	@Override
	public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type)
	{
		Class<? super T> raw = type.getRawType();

		if (!Object.class.isAssignableFrom(raw))
		{
			return null; // it's a primitive!
		}

		// The constructor and the field map are built once per requested type and shared by every
		// read and write through the returned adapter.
		ObjectConstructor<T> constructor = a.get(type);
		return new a_2<>(constructor, a(gson, type, raw));
	}

	private b_2 a(final Gson context, final Field field, final String name,
			final TypeToken<?> fieldType, boolean serialize, boolean deserialize)
	{
		final boolean isPrimitive = Primitives.isPrimitive(fieldType.getRawType());
		JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
		TypeAdapter<?> mapped = null;
		if (annotation != null)
		{
			mapped = d.getTypeAdapter(a, context, fieldType, annotation);
		}
		final boolean jsonAdapterPresent = mapped != null;
		if (mapped == null)
			mapped = context.getAdapter(fieldType);

		final TypeAdapter<?> typeAdapter = mapped;
		return new b_2(name, serialize, deserialize)
		{

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException
			{
				Object fieldValue = field.get(value);
				// Without the annotation, writing goes through TypeAdapterRuntimeTypeWrapper so
				// the value's runtime type can choose the adapter; an annotated adapter is always
				// used as is.
				TypeAdapter t = jsonAdapterPresent ? typeAdapter
						: new TypeAdapterRuntimeTypeWrapper(context, typeAdapter, fieldType.getType());
				t.write(writer, fieldValue);
			}

			@Override
			void a(JsonReader reader, Object value) throws IOException, IllegalAccessException
			{
				Object fieldValue = typeAdapter.read(reader);
				// A null read into a primitive field is not stored, so the field keeps its
				// constructed value; for other types null is set.
				if (fieldValue != null || !isPrimitive)
				{
					field.set(value, fieldValue);
				}
			}

			@Override
			public boolean a(Object value) throws IOException, IllegalAccessException
			{
				// i is b_2's serialize flag, so a field bound with serialize false is never
				// written.
				if (!i)
				{
					return false;
				}
				Object fieldValue = field.get(value);
				// a field that refers to the object itself is not written
				return fieldValue != value;
			}
		};
	}

	public boolean a(Field f, boolean serialize)
	{
		return a(f, serialize, c);
	}

	/**
	 * A field is kept for a direction only if neither its declared type nor the field itself is
	 * excluded for that direction.
	 */
	static boolean a(Field f, boolean serialize, Excluder excluder)
	{
		return !excluder.excludeClass(f.getType(), serialize) && !excluder.excludeField(f, serialize);
	}

	private List<String> a(Field f)
	{
		SerializedName annotation = f.getAnnotation(SerializedName.class);
		if (annotation == null)
		{
			String name = b.translateName(f);
			return Collections.singletonList(name);
		}

		String serializedName = annotation.value();
		String[] alternates = annotation.alternate();
		if (alternates.length == 0)
		{
			return Collections.singletonList(serializedName);
		}

		List<String> fieldNames = new ArrayList<String>(alternates.length + 1);
		fieldNames.add(serializedName);
		for (String alternate : alternates)
		{
			fieldNames.add(alternate);
		}
		return fieldNames;
	}

	/**
	 * For an interface no fields are bound, so the map stays empty.
	 */
	private Map<String, b_2> a(Gson context, TypeToken<?> type, Class<?> raw)
	{
		Map<String, b_2> result = new LinkedHashMap<>();
		if (raw.isInterface())
		{
			return result;
		}

		Type declaredType = type.getType();
		// Each superclass is resolved against the type reached so far, so a field typed by a
		// superclass's type parameter gets the subclass's actual argument; Object's own fields are
		// never bound.
		while (raw != Object.class)
		{
			Field[] fields = raw.getDeclaredFields();
			for (Field field : fields)
			{
				boolean serialize = a(field, true);
				boolean deserialize = a(field, false);
				// Fields excluded in both directions are skipped before setAccessible is applied.
				if (!serialize && !deserialize)
				{
					continue;
				}

				field.setAccessible(true);
				Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
				List<String> fieldNames = a(field);
				b_2 previous = null;
				for (int i = 0, size = fieldNames.size(); i < size; ++i)
				{
					String name = fieldNames.get(i);
					// Only the first name keeps serialize, so alternates are accepted when reading
					// but writing emits one key per field.
					if (i != 0)
						serialize = false; // only serialize the default name
					b_2 boundField = a(context, field, name, TypeToken.get(fieldType), serialize, deserialize);
					b_2 replaced = result.put(name, boundField);
					// previous holds the first entry any of this field's names displaced. Example:
					// a class and its superclass both declare "id"; the subclass is walked first,
					// the superclass put returns its entry, and the exception names "id".
					if (previous == null)
						previous = replaced;
				}
				if (previous != null)
				{
					throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.h);
				}
			}
			type = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
			raw = type.getRawType();
		}
		return result;
	}

	/**
	 * h is the JSON name, and i and j are the serialize and deserialize flags; a(Object) decides
	 * whether write emits the field, and the writer and reader overloads move one field's value
	 * between JSON and the target object.
	 */
	abstract static class b_2
	{
		final String h;
		final boolean i;
		final boolean j;

		protected b_2(String name, boolean serialized, boolean deserialized)
		{
			this.h = name;
			this.i = serialized;
			this.j = deserialized;
		}

		abstract boolean a(Object value) throws IOException, IllegalAccessException;

		abstract void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

		abstract void a(JsonReader reader, Object value) throws IOException, IllegalAccessException;
	}

	/**
	 * Adapter returned by create; it writes null as JSON null and otherwise as one JSON object
	 * built from the bound fields.
	 */
	public static final class a_2<T> extends TypeAdapter<T>
	{
		private final ObjectConstructor<T> a;
		private final Map<String, b_2> b;

		a_2(ObjectConstructor<T> constructor, Map<String, b_2> boundFields)
		{
			this.a = constructor;
			this.b = boundFields;
		}

		@Override
		public void write(JsonWriter writer, T value) throws IOException
		{
			if (value == null)
			{
				writer.nullValue();
				return;
			}

			writer.beginObject();
			try
			{
				for (b_2 boundField : b.values())
				{
					// A field that fails this check gets no key at all, not a null value.
					if (boundField.a(value))
					{
						writer.name(boundField.h);
						boundField.a(writer, value);
					}
				}
			}
			catch (IllegalAccessException e)
			{
				// Fields were made accessible while binding, so an access failure here is treated
				// as impossible rather than as bad input.
				throw new AssertionError(e);
			}
			writer.endObject();
		}

		@Override
		public T read(JsonReader reader) throws IOException
		{
			if (reader.peek() == JsonToken.NULL)
			{
				reader.nextNull();
				return null;
			}

			// The instance is built before any name is read, so fields absent from the JSON keep
			// whatever the constructor set.
			T instance = a.construct();

			try
			{
				reader.beginObject();
				while (reader.hasNext())
				{
					String name = reader.nextName();
					b_2 field = b.get(name);
					// Unknown names and fields bound with deserialize false are consumed with
					// their whole value, so the stream stays aligned.
					if (field == null || !field.j)
					{
						reader.skipValue();
					}
					else
					{
						field.a(reader, instance);
					}
				}
			}
			catch (IllegalStateException e)
			{
				// Reader state errors, such as beginObject on a token that is not an object,
				// surface as JsonSyntaxException.
				throw new JsonSyntaxException(e);
			}
			catch (IllegalAccessException e)
			{
				throw new AssertionError(e);
			}
			// Runs only after the loop has consumed every member, closing the object before the
			// instance is returned.
			reader.endObject();
			return instance;
		}
	}
}

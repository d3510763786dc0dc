/*
 * A TypeAdapter that connects user JsonSerializer and JsonDeserializer callbacks to Gson's
 * streaming API. Each direction uses its callback when one was given, converting through a
 * JsonElement tree; a missing callback hands that direction to the adapter Gson would pick next
 * for the type, skipping past factory e. The inner a_2 gives callbacks a context that sends nested
 * values back through the same Gson instance.
 */
package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class l<T> extends TypeAdapter<T>
{
	private final JsonSerializer<T> b;
	private final JsonDeserializer<T> c;
	final Gson a;
	private final TypeToken<T> d;
	private final TypeAdapterFactory e;
	private final l<T>.a_2 f = new a_2();
	/** The delegate is lazily created. */
	private TypeAdapter<T> g;

	public l(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer, Gson gson, TypeToken<T> typeToken,
			TypeAdapterFactory skipPast)
	{
		this.b = serializer;
		this.c = deserializer;
		this.a = gson;
		this.d = typeToken;
		this.e = skipPast;
	}

	@Override
	public void write(JsonWriter out, T value) throws IOException
	{
		// With no serializer the delegate writes everything, nulls included; with one, null is
		// written here and the serializer never receives it.
		if (b == null)
		{
			b().write(out, value);
		}
		else if (value == null)
		{
			out.nullValue();
		}
		else
		{
			JsonElement tree = b.serialize(value, d.getType(), f);
			Streams.write(tree, out);
		}
	}

	@Override
	public T read(JsonReader in) throws IOException
	{
		if (c == null)
		{
			return b().read(in);
		}
		// The whole value is parsed into a tree first; a JSON null returns null without calling
		// the deserializer.
		JsonElement value = Streams.parse(in);
		if (value.isJsonNull())
		{
			return null;
		}
		return c.deserialize(value, d.getType(), f);
	}

	private TypeAdapter<T> b()
	{
		TypeAdapter<T> delegate = g;
		// The delegate is cached in g after the first lookup; passing e makes Gson skip this
		// adapter's own factory, so the lookup does not return this adapter again.
		return (delegate != null) ? delegate : (g = a.getDelegateAdapter(e, d));
	}

	private final class a_2 implements JsonDeserializationContext, JsonSerializationContext
	{
		@Override
		public JsonElement serialize(Object src)
		{
			return a.toJsonTree(src);
		}

		@Override
		public JsonElement serialize(Object src, Type typeOfSrc)
		{
			return a.toJsonTree(src, typeOfSrc);
		}

		@Override
		public <R> R deserialize(JsonElement json, Type typeOfT) throws JsonParseException
		{
			return a.fromJson(json, typeOfT);
		}
	}
}

/*
 * Reads and writes object graphs through node streams. The public no-argument constructor passes
 * down through private constructors, adding an empty session map, a new converter registry,
 * default output settings and a basic strategy. Each read or write takes a context from the pool,
 * builds a new serialization context and walker for that call, and releases the context in
 * finally. Writes encode UTF-8 and need a root name for the object's class.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public final class TableSerializer
{
		private SerializationSupport support;
		private ContextPool contextPool;
		private ConverterRegistry registry;
		/**
		 * The same settings object goes into the support and into each writer, so both see the
		 * same output options.
		 */
		private OutputSettings settings;
		
		public TableSerializer()
		{
				this(new HashMap());
		}
		
		private TableSerializer(Map sessionMap)
		{
				this(new MapValueSource(sessionMap));
		}
		
		private TableSerializer(ValueSource source)
		{
				this(new ConverterRegistry(), source);
		}
		
		private TableSerializer(ConverterRegistry registry, ValueSource source)
		{
				this(registry, source, new OutputSettings());
		}
		
		private TableSerializer(ConverterRegistry registry, ValueSource source, OutputSettings settings)
		{
				this(registry, source, new BasicStrategy(), settings);
		}
		
		private TableSerializer(ConverterRegistry registry, ValueSource source, SerializationStrategy strategy, OutputSettings settings)
		{
				// Support and registry are built once and shared by every later read and write.
				this.support = new SerializationSupport(source, strategy, settings);
				this.contextPool = new ContextPool();
				this.registry = registry;
				this.settings = settings;
		}
		
		/**
		 * Opens a node reader on the stream and reads a value of the given type from it.
		 */
		public final <T> T readObject(Class<? extends T> type, InputStream source) throws Exception
		{
				ReadNode node = NodeStreams.openReader(source);
				return readNode(type, node);
		}
		
		private <T> T readNode(Class<? extends T> type, ReadNode node) throws Exception
		{
				// release takes no argument, so each acquire must pair with exactly one release,
				// which the finally block keeps even when reading throws.
				PooledContext context = this.contextPool.acquire();
				T result;
				try
				{
						SerializationContext serializationContext = new SerializationContext(this.registry, this.support, context);
						// The cast is unchecked, so a result of another type surfaces as
						// ClassCastException only where the caller uses it.
						result = (T) new ObjectWalker(serializationContext).read(node, type);
				}
				finally
				{
						this.contextPool.release();
				}
				return result;
		}
		
		public final void writeObject(Object source, OutputStream output) throws Exception
		{
				// Text is always UTF-8, whatever the platform's default charset.
				OutputStreamWriter streamWriter = new OutputStreamWriter(output, "utf-8");
				WriteNode writer = NodeStreams.openWriter(streamWriter, settings);
				PooledContext context = this.contextPool.acquire();
				try
				{
						SerializationContext serializationContext = new SerializationContext(this.registry, this.support, context);
						ObjectWalker walker = new ObjectWalker(serializationContext);
						Class sourceType = source.getClass();
						String tag = walker.context.getRootName(sourceType);
						// A class without a root name fails here, before the walker writes its
						// value.
						if (tag == null)
						{
								throw new MissingRootException("Root annotation required for %s", sourceType);
						}
						walker.write(writer, source, sourceType, tag);
				}
				finally
				{
						this.contextPool.release();
				}
		}
}

/*
 * Checks TableSerializer writing and reading annotated objects as XML. Sample, rooted at the
 * element sample, round-trips its arrays and BigDecimal. Reading skips unknown elements and keeps
 * the values of fields marked enabled = false when they are absent. It throws when a plain
 * Serialized field is absent. An AnnotationFactory equality check and a class without a Persistent
 * root complete it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TableSerializerTest {

	@Persistent("sample")
	public static class Sample {
		/**
		 * Fields marked enabled = false are still written and read back (count returns as 1), but
		 * may be absent on reading, in which case the initial values stay.
		 */
		@Serialized(enabled = false) public int count = 42;
		@Serialized(enabled = false) public String name = "default";
		@Serialized public int[] values;
		@Serialized public String[] names;
		@Serialized public BigDecimal amount;
	}

	/**
	 * No Persistent annotation, so writing it has no root element name.
	 */
	public static class NoRoot {
		@Serialized public int count;
	}

	private static Sample read(String xml) throws Exception {
		return new TableSerializer().readObject(Sample.class, new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void arraysAndBigDecimalRoundTrip() throws Exception {
		Sample sample = new Sample();
		sample.count = 1;
		sample.values = new int[] { 1, -2, 3 };
		sample.names = new String[] { "a b", "", "c" };
		sample.amount = new BigDecimal("12.50");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TableSerializer().writeObject(sample, out);

		Sample back = read(out.toString("UTF-8"));
		assertEquals(1, back.count);
		assertArrayEquals(sample.values, back.values);
		assertArrayEquals(sample.names, back.names);
		assertEquals(sample.amount, back.amount);
	}

	@Test
	public void readSkipsUnknownAndKeepsDefaultsOfOptionalFields() throws Exception {
		// count 7 sits inside the unknown element extra, so skipping extra skips it too and count
		// keeps 42.
		Sample sample = read("<sample><extra kind='x'><count>7</count>text</extra>"
				+ "<values>5</values><names></names><amount>0.1</amount></sample>");
		assertEquals(42, sample.count);
		assertEquals("default", sample.name);
		assertArrayEquals(new int[] { 5 }, sample.values);
		// An empty names element gives an empty array, not null.
		assertEquals(0, sample.names.length);

		try {
			read("<sample><values>5</values><names/></sample>");
			fail();
		} catch (MissingAttributeException e) {
			// amount is a plain Serialized field, so its absence fails the read and the message
			// names it.
			assertTrue(e.getMessage().contains("amount"));
		}
	}

	@Test
	public void syntheticFieldAnnotationsOfOneKindAreOneSetEntry() throws Exception {
		AnnotationFactory factory = new AnnotationFactory(new AnnotatedMember() {
			public boolean isRequired() { return true; }
		});
		Set<Annotation> kinds = new HashSet<Annotation>();
		kinds.add(factory.createAnnotation(String.class));
		kinds.add(factory.createAnnotation(Integer.class));
		kinds.add(factory.createAnnotation(int[].class));
		// Three annotations for three types make two set entries, so two of them are equal.
		assertEquals(2, kinds.size());
	}

	@Test(expected = MissingRootException.class)
	public void writingWithoutPersistentThrows() throws Exception {
		new TableSerializer().writeObject(new NoRoot(), new ByteArrayOutputStream());
	}
}

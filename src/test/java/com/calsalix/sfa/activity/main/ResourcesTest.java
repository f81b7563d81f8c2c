/*
 * Compares resource ids by reflection: the R class in this package, taken from the committed
 * R.java, against the generated app R and the navigation SDK's R. ids reads one nested type class,
 * such as id or layout, into a name-to-number map. Both tests walk every nested type of one R and
 * compare the maps for the same type.
 */
package com.calsalix.sfa.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * 资源编号：aapt 生成的 R 类（com.calsalix.sfa.R、com.baidu.navisdk.R）与提交的 R.java 一致
 */
public class ResourcesTest {

	/** 某个 R 类中一类资源：名称 -> 编号 */
	private static Map<String, Integer> ids(Class<?> r, String type) throws Exception {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// Nested classes are loaded by binary name, R$type; their fields are static, so getInt is
		// passed null.
		for (Field f : Class.forName(r.getName() + "$" + type).getFields()) {
			map.put(f.getName(), f.getInt(null));
		}
		return map;
	}

	/** 生成的 R 带着 R.java 的每个编号；多出来的只有经 navisdk R 引用的名称，排在该类最大编号之后 */
	@Test
	public void generatedRKeepsTheCommittedIds() throws Exception {
		for (Class<?> c : R.class.getClasses()) {
			String type = c.getSimpleName();
			Map<String, Integer> app = ids(R.class, type);
			Map<String, Integer> gen = ids(com.calsalix.sfa.R.class, type);
			for (Map.Entry<String, Integer> e : app.entrySet()) {
				assertEquals("R." + type + "." + e.getKey(), e.getValue(), gen.get(e.getKey()));
			}
			// An empty type gives a max of 0, so any generated id counts as coming after it.
			int max = app.isEmpty() ? 0 : Collections.max(app.values());
			for (Map.Entry<String, Integer> e : gen.entrySet()) {
				// A generated name missing from R.java must have an id above every committed one,
				// so it can never reuse a gap inside the committed range.
				assertTrue("R." + type + "." + e.getKey() + " 占了空位", app.containsKey(e.getKey()) || e.getValue() > max);
			}
		}
	}

	/** navisdk R 的编号与同类的应用编号不重复（两者出现在同一个 switch 中） */
	@Test
	public void navisdkIdsDoNotCollideWithAppIds() throws Exception {
		for (Class<?> c : com.baidu.navisdk.R.class.getClasses()) {
			String type = c.getSimpleName();
			Map<String, Integer> app = ids(R.class, type);
			for (Map.Entry<String, Integer> e : ids(com.baidu.navisdk.R.class, type).entrySet()) {
				String name = "navisdk R." + type + "." + e.getKey();
				// A name both classes share must carry the same number; any other navisdk id must
				// not equal an app id of the same type.
				if (app.containsKey(e.getKey())) {
					assertEquals(name, app.get(e.getKey()), e.getValue());
				} else {
					assertFalse(name + " 与应用的编号相同", app.containsValue(e.getValue()));
				}
			}
		}
	}
}

/*
 * Static helpers that return package-name prefixes, join ints with commas and check e-mail text
 * against a pattern.
 */
package utils;

import java.util.Arrays;
import java.util.stream.Collectors;

public class GeneralUtils {

	public static String getOpenJsonPackage() {
		return "logics.json.open.";
	}

	public static String getRestrictJsonOperadorPackage() {
		return "logics.json.operadores.";
	}

	public static String separaPorVirgulas(int[] numeros) {
		// Example: {3, 5, 8} gives "3,5,8"; an empty array gives "".
		return Arrays.stream(numeros).mapToObj(String::valueOf).collect(Collectors.joining(","));
	}

	public static boolean eEmailValido(String email) {
		// The whole string must match, and at least one dot is required after the at sign. A null
		// argument throws.
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

}

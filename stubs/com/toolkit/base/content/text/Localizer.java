/*
 * Stand-in for the maker's own text library, which no registry serves.
 * Texts are written "Key[i18n]: Default text". The key is looked up in the current language's
 * table, i18n/strings_<language>.properties among the app's assets, read through libGDX's files;
 * a key the table lacks, or a language without a table, gives the default text.
 */
package com.toolkit.base.content.text;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public final class Localizer {
	private static final String MARK = "[i18n]: ";
	private static Localizer instance;
	private final String language;
	private final Properties table;

	private Localizer(String language, Properties table) {
		this.language = language;
		this.table = table;
	}

	/**
	 * Makes language the current one, as a two-letter code like "en" or "ko".
	 */
	public static void init(String language) {
		Properties table = new Properties();
		FileHandle file = Gdx.files == null ? null : Gdx.files.internal("i18n/strings_" + language + ".properties");
		if (file != null && file.exists()) {
			try (Reader reader = file.reader("UTF-8")) {
				table.load(reader);
			} catch (IOException e) {
				throw new GdxRuntimeException("Cannot read " + file, e);
			}
		}
		instance = new Localizer(language, table);
	}

	/**
	 * Null until init is called.
	 */
	public static Localizer getInstance() {
		return instance;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Text without the i18n mark comes back as it is.
	 */
	public static String translate(String text) {
		int mark = text.indexOf(MARK);
		if (mark < 0) {
			return text;
		}
		String fallback = text.substring(mark + MARK.length());
		return instance == null ? fallback : instance.table.getProperty(text.substring(0, mark), fallback);
	}

	public static String translateHeading(String text) {
		return translate(text);
	}

	public static String translateStyled(String text) {
		return translate(text);
	}

	public static String translateForLabelFont(String text) {
		return translate(text);
	}

	public static String getShadowText(String text) {
		return translate(text);
	}

	public static String getPlainText(String text) {
		return translate(text);
	}

	/**
	 * Translates, then puts args[i] in place of each "{i}".
	 */
	public static String format(String text, String... args) {
		String result = translate(text);
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", args[i]);
		}
		return result;
	}
}

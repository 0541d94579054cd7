package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stands in for Google's APK-expansion zip library: the entries of one or more zip files (a patch
 * file added later replaces entries of the same name), read through java.util.zip. Entries stored
 * uncompressed can also be opened as a slice of the zip file.
 */
public class ZipResourceFile
{
	public static final class ZipEntryRO
	{
		public final String mFileName;
		public final long mUncompressedLength;
		public final long mCRC32;
		final File mFile;
		final ZipFile mZip;
		final ZipEntry mEntry;
		long mOffset;

		ZipEntryRO(File file, ZipFile zip, ZipEntry entry)
		{
			mFile = file;
			mZip = zip;
			mEntry = entry;
			mFileName = entry.getName();
			mUncompressedLength = entry.getSize();
			mCRC32 = entry.getCrc();
		}

		public String getZipFileName()
		{
			return mFile.getPath();
		}
	}

	private final LinkedHashMap<String, ZipEntryRO> entries = new LinkedHashMap<String, ZipEntryRO>();

	public ZipResourceFile(String zipFileName) throws IOException
	{
		addPatchFile(zipFileName);
	}

	void addPatchFile(String zipFileName) throws IOException
	{
		File file = new File(zipFileName);
		ZipFile zip = new ZipFile(file);
		LinkedHashMap<String, ZipEntryRO> added = new LinkedHashMap<String, ZipEntryRO>();
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
		{
			ZipEntry entry = e.nextElement();
			added.put(entry.getName(), new ZipEntryRO(file, zip, entry));
		}
		findDataOffsets(file, added);
		entries.putAll(added);
	}

	/** Walks the local headers to find where each entry's data starts in the file. */
	private static void findDataOffsets(File file, LinkedHashMap<String, ZipEntryRO> found) throws IOException
	{
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try
		{
			byte[] header = new byte[30];
			long position = 0;
			while (position + 30 <= in.length())
			{
				in.seek(position);
				in.readFully(header);
				if (le(header, 0, 4) != 0x04034b50L)
					break;
				int flags = (int) le(header, 6, 2);
				int nameLength = (int) le(header, 26, 2);
				int extraLength = (int) le(header, 28, 2);
				byte[] name = new byte[nameLength];
				in.readFully(name);
				ZipEntryRO entry = found.get(new String(name, "UTF-8"));
				long dataStart = position + 30 + nameLength + extraLength;
				if (entry == null)
					break;
				entry.mOffset = dataStart;
				position = dataStart + entry.mEntry.getCompressedSize();
				if ((flags & 8) != 0)
				{
					in.seek(position);
					byte[] descriptor = new byte[4];
					in.readFully(descriptor);
					position += le(descriptor, 0, 4) == 0x08074b50L ? 16 : 12;
				}
			}
		}
		finally
		{
			in.close();
		}
	}

	private static long le(byte[] b, int offset, int count)
	{
		long value = 0;
		for (int i = count - 1; i >= 0; i--)
			value = (value << 8) | (b[offset + i] & 0xFF);
		return value;
	}

	public ZipEntryRO[] getAllEntries()
	{
		return entries.values().toArray(new ZipEntryRO[entries.size()]);
	}

	/** The entry's contents, or null when no zip file holds it. */
	public InputStream getInputStream(String assetPath) throws IOException
	{
		ZipEntryRO entry = entries.get(assetPath);
		return entry == null ? null : entry.mZip.getInputStream(entry.mEntry);
	}

	/** The stored entry as a slice of its zip file; null when missing or compressed. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath)
	{
		ZipEntryRO entry = entries.get(assetPath);
		if (entry == null || entry.mEntry.getMethod() != ZipEntry.STORED)
			return null;
		try
		{
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry.mOffset, entry.mUncompressedLength);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}

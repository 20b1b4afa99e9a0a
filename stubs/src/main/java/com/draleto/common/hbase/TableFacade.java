// Stand-in for the maker's TableFacade: a table of the real HBase server through hbase-client.
// The table is created, with column family "d", when it is missing.
package com.draleto.common.hbase;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.ColumnFamilyDescriptorBuilder;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.client.TableDescriptorBuilder;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.util.Bytes;

public class TableFacade implements Closeable {

	private static final byte[] FAMILY = Bytes.toBytes("d");
	private static Connection connection;

	private final Table table;
	private final List<Put> puts = new ArrayList<Put>();
	private final List<Delete> deletes = new ArrayList<Delete>();

	public TableFacade(String tableName) throws IOException {
		Connection conn = getConnection();
		TableName name = TableName.valueOf(tableName);
		synchronized (TableFacade.class) {
			try (Admin admin = conn.getAdmin()) {
				if (!admin.tableExists(name)) {
					admin.createTable(TableDescriptorBuilder.newBuilder(name)
							.setColumnFamily(ColumnFamilyDescriptorBuilder.of(FAMILY)).build());
				}
			}
		}
		this.table = conn.getTable(name);
	}

	private static synchronized Connection getConnection() throws IOException {
		if (connection == null || connection.isClosed()) {
			connection = ConnectionFactory.createConnection(HBaseConfiguration.create());
		}
		return connection;
	}

	public void put(String row, String family, String qualifier, byte[] value) {
		puts.add(new Put(Bytes.toBytes(row)).addColumn(Bytes.toBytes(family), Bytes.toBytes(qualifier), value));
	}

	public void put(String row, String family, String qualifier, String value) {
		put(row, family, qualifier, Bytes.toBytes(value));
	}

	public void delete(String row) {
		deletes.add(new Delete(Bytes.toBytes(row)));
	}

	public void savePuts() throws IOException {
		if (!puts.isEmpty()) {
			table.put(new ArrayList<Put>(puts));
			puts.clear();
		}
	}

	public void saveDeletes() throws IOException {
		if (!deletes.isEmpty()) {
			table.delete(new ArrayList<Delete>(deletes));
			deletes.clear();
		}
	}

	public void save() throws IOException {
		savePuts();
		saveDeletes();
	}

	public Result getRow(String row, Filter filter) throws IOException {
		Get get = new Get(Bytes.toBytes(row));
		if (filter != null) {
			get.setFilter(filter);
		}
		return table.get(get);
	}

	/** Rows whose key starts with the prefix, in key order; limit -1 means no limit. */
	public List<Result> getRowsWithPrefix(String family, byte[] prefix, int limit, Filter filter) throws IOException {
		Scan scan = new Scan().setRowPrefixFilter(prefix).addFamily(Bytes.toBytes(family));
		if (filter != null) {
			scan.setFilter(filter);
		}
		List<Result> results = new ArrayList<Result>();
		try (ResultScanner scanner = table.getScanner(scan)) {
			for (Result result : scanner) {
				if (limit >= 0 && results.size() >= limit) {
					break;
				}
				results.add(result);
			}
		}
		return results;
	}

	public long increment(byte[] row, byte[] family, byte[] qualifier) throws IOException {
		return increment(row, family, qualifier, 1L);
	}

	public long increment(byte[] row, byte[] family, byte[] qualifier, long amount) throws IOException {
		return table.incrementColumnValue(row, family, qualifier, amount);
	}

	@Override
	public void close() throws IOException {
		table.close();
	}
}

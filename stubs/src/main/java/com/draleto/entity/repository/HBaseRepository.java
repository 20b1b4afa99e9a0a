// Stand-in for the maker's entity repository: keeps each entity and its identifiers in an HBase table through
// TableFacade (row "<entity type>###<id>": column "data" and one column "i<identifier type>" an identifier), and
// answers a query with the entities of its type that match all of its identifier queries. An entity stored with a
// unique identifier value that another entity already has replaces that entity.
package com.draleto.entity.repository;

import com.draleto.common.hbase.TableFacade;
import com.draleto.common.util.PlatformException;
import com.draleto.entity.common.beans.PlatformEntityId;
import com.draleto.entity.repository.api.query.EntityQuery;
import com.draleto.entity.repository.api.query.IdentifierQuery;
import com.draleto.entity.repository.api.query.IdentifierQueryEquals;
import com.draleto.entity.repository.api.result.EntityResult;
import com.draleto.entity.repository.api.store.EntityStore;
import com.draleto.entity.repository.api.store.IdentifierStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;

public class HBaseRepository {

	private static final String FAMILY = "d";
	private static final String DATA = "data";
	private static final String SEPARATOR = "###";

	private final String tableName;

	public HBaseRepository(String tableName) {
		this.tableName = tableName;
	}

	public PlatformEntityId storeEntityData(EntityStore entity) throws PlatformException {
		try (TableFacade table = new TableFacade(tableName)) {
			Long id = null;
			for (IdentifierStore identifier : entity.getIdentifiers()) {
				if (identifier.isUnique()) {
					List<IdentifierQuery> query = Collections.<IdentifierQuery>singletonList(
							new IdentifierQueryEquals(identifier.getType(), identifier.getValue()));
					for (Result existing : findRows(table, new EntityQuery(entity.getEntityType(), query))) {
						id = idOf(existing);
						table.delete(Bytes.toString(existing.getRow()));
					}
				}
			}
			table.saveDeletes();
			if (id == null) {
				id = table.increment(Bytes.toBytes("idGenerator" + SEPARATOR + entity.getEntityType()),
						Bytes.toBytes(FAMILY), Bytes.toBytes("id"));
			}
			String row = entity.getEntityType() + SEPARATOR + id;
			table.put(row, FAMILY, DATA, entity.getEntityData());
			for (IdentifierStore identifier : entity.getIdentifiers()) {
				table.put(row, FAMILY, "i" + identifier.getType(), identifier.getValue());
			}
			table.savePuts();
			return new PlatformEntityId(entity.getEntityType(), id);
		} catch (IOException e) {
			throw new PlatformException("Failed to store entity in repository " + tableName, e);
		}
	}

	public List<EntityResult> retrieveEntities(EntityQuery query) throws PlatformException {
		try (TableFacade table = new TableFacade(tableName)) {
			List<EntityResult> results = new ArrayList<EntityResult>();
			for (Result row : findRows(table, query)) {
				results.add(new EntityResult(Bytes.toString(row.getValue(Bytes.toBytes(FAMILY), Bytes.toBytes(DATA)))));
			}
			return results;
		} catch (IOException e) {
			throw new PlatformException("Failed to retrieve entities from repository " + tableName, e);
		}
	}

	private static List<Result> findRows(TableFacade table, EntityQuery query) throws IOException {
		List<Result> matching = new ArrayList<Result>();
		for (Result row : table.getRowsWithPrefix(FAMILY, Bytes.toBytes(query.getEntityType() + SEPARATOR), -1, null)) {
			boolean matches = true;
			for (IdentifierQuery identifierQuery : query.getIdentifierQueries()) {
				byte[] value = row.getValue(Bytes.toBytes(FAMILY), Bytes.toBytes("i" + identifierQuery.getType()));
				matches &= value != null && identifierQuery.matches(value);
			}
			if (matches) {
				matching.add(row);
			}
		}
		return matching;
	}

	private static long idOf(Result row) {
		String key = Bytes.toString(row.getRow());
		return Long.parseLong(key.substring(key.lastIndexOf(SEPARATOR) + SEPARATOR.length()));
	}
}

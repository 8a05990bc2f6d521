/*
 * Checks that MySqlClientPreparedStatementQueryProvider builds a PreparedStatementQuery from a
 * mocked MySQL ClientPreparedStatement. The executed SQL is taken from the statement's
 * PreparedQuery.asSql, and the placeholder text from getPreparedSql. Each bind value becomes one
 * parameter holding its MySQL type name and its bytes as text, or null when no bytes are bound.
 */
package com.pelbedor.scope.rules.sql.provider.internal.mysql;

import com.mysql.cj.BindValue;
import com.mysql.cj.MysqlType;
import com.mysql.cj.PreparedQuery;
import com.mysql.cj.QueryBindings;
import com.mysql.cj.jdbc.ClientPreparedStatement;

import com.pelbedor.scope.rules.sql.model.PreparedStatementQuery;

import org.junit.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.groups.Tuple.tuple;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class MySqlClientPreparedStatementQueryProviderTest {

  /**
   * A bind value that answers only its type and its bytes.
   */
  private static BindValue bindValue(MysqlType type, byte[] bytes) {
    final BindValue bindValue = mock(BindValue.class);
    when(bindValue.getMysqlType()).thenReturn(type);
    when(bindValue.getByteValue()).thenReturn(bytes);
    return bindValue;
  }

  @Test
  public void theCurrentDriverGivesTheSqlAndANullParameterAsNull() throws Exception {
    // The bytes "42" are expected back as the string "42". The VARCHAR has no bytes, so its value
    // is expected as null.
    final BindValue[] bindValues = {bindValue(MysqlType.INT, "42".getBytes()), bindValue(MysqlType.VARCHAR, null)};
    final QueryBindings bindings = mock(QueryBindings.class);
    when(bindings.getBindValues()).thenReturn(bindValues);
    // This driver renders the SQL through the statement's query.
    final PreparedQuery preparedQuery = mock(PreparedQuery.class);
    when(preparedQuery.asSql()).thenReturn("INSERT INTO t VALUES (42, null)");
    final ClientPreparedStatement statement = mock(ClientPreparedStatement.class);
    when(statement.getPreparedSql()).thenReturn("INSERT INTO t VALUES (?, ?)");
    when(statement.getQuery()).thenReturn(preparedQuery);
    when(statement.getQueryBindings()).thenReturn(bindings);

    final PreparedStatementQuery query = MySqlClientPreparedStatementQueryProvider.INSTANCE.create(statement);

    assertThat(query.getSqlStatement()).isEqualTo("INSERT INTO t VALUES (42, null)");
    assertThat(query.getSqlPreparedStatement()).isEqualTo("INSERT INTO t VALUES (?, ?)");
    // One entry per bind value. containsExactly below also expects the map's values in bind order.
    assertThat(query.getSqlParameterMap()).hasSize(2);
    // type is the enum constant's name, such as INT, and value is the decoded text.
    assertThat(query.getSqlParameterMap().values()).extracting("type", "value")
        .containsExactly(tuple("INT", "42"), tuple("VARCHAR", null));
  }
}

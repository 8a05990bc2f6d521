package com.pelbedor.scope.rules.sql.provider.internal.mysql;

import com.mysql.cj.BindValue;
import com.mysql.cj.MysqlType;
import com.mysql.cj.QueryBindings;
import com.mysql.cj.jdbc.ClientPreparedStatement;

import com.pelbedor.scope.rules.sql.model.PreparedStatementQuery;

import org.junit.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.groups.Tuple.tuple;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class MySqlClientPreparedStatementQueryProviderTest {

  private static BindValue bindValue(MysqlType type, byte[] bytes) {
    final BindValue bindValue = mock(BindValue.class);
    when(bindValue.getMysqlType()).thenReturn(type);
    when(bindValue.getByteValue()).thenReturn(bytes);
    return bindValue;
  }

  @Test
  public void aParameterWithoutBytesIsRecordedAsNull() throws Exception {
    final QueryBindings<?> bindings = mock(QueryBindings.class);
    doReturn(new BindValue[]{bindValue(MysqlType.INT, "42".getBytes()), bindValue(MysqlType.BLOB, null)})
        .when(bindings).getBindValues();
    final ClientPreparedStatement statement = mock(ClientPreparedStatement.class);
    when(statement.getPreparedSql()).thenReturn("INSERT INTO t VALUES (?, ?)");
    when(statement.asSql()).thenReturn("INSERT INTO t VALUES (42, ** STREAM DATA **)");
    doReturn(bindings).when(statement).getQueryBindings();

    final PreparedStatementQuery query = MySqlClientPreparedStatementQueryProvider.INSTANCE.create(statement);

    assertThat(query.getSqlPreparedStatement()).isEqualTo("INSERT INTO t VALUES (?, ?)");
    assertThat(query.getSqlParameterMap()).hasSize(2);
    assertThat(query.getSqlParameterMap().values()).extracting("type", "value")
        .containsExactly(tuple("INT", "42"), tuple("BLOB", null));
  }
}

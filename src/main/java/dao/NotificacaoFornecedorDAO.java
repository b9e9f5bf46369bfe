/*
 * Declares adding a supplier notification and resetting notifications of a given type to not sent,
 * for one record or an array of them.
 */
package dao;

import br.com.zalrinix.modelo.NotificacaoFornecedor;
import br.com.zalrinix.modelo.TIPO_NOTIFICACAO;

public interface NotificacaoFornecedorDAO {

	int atualizaParaNaoEnviada(int[] nRegsFornecedoresDoPedido, TIPO_NOTIFICACAO tipoNotificacao);

	int adiciona(NotificacaoFornecedor notificacao);
	
	int atualizaParaNaoEnviada(long nRegFornecedorDoPedido, TIPO_NOTIFICACAO tipoNotificacao);

}

package dao;

import br.com.zalrinix.modelo.NotificacaoFornecedor;
import br.com.zalrinix.modelo.TIPO_NOTIFICACAO;

public interface NotificacaoFornecedorDAO {

	int atualizaParaNaoEnviada(int[] codigos, TIPO_NOTIFICACAO tipoEmail);

	int adiciona(NotificacaoFornecedor notificacao);
	
	int atualizaParaNaoEnviada(long codInternoOperador, TIPO_NOTIFICACAO tipoEmail);

}

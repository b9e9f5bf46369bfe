TRUNCATE rcnet_comprasweb.operador;
TRUNCATE rcnet_comprasweb.fornecedordopedido;
TRUNCATE rcnet_comprasweb.notificacao_fornecedor;
TRUNCATE central.itens;
TRUNCATE central.fornecedor;
TRUNCATE central.fornecedoritens;
TRUNCATE central.grupo;
TRUNCATE central.gruposub;
TRUNCATE central.divisaolista;
TRUNCATE central.sefcontribuinte;
TRUNCATE central.compras;
TRUNCATE central.compraprodutos;
TRUNCATE central.estoquen1;
TRUNCATE central.movimento1;
TRUNCATE compras.pedido;
TRUNCATE compras.itempedido;
TRUNCATE compras.itensfornecedor;
TRUNCATE compras.fornecedoritempedido;
TRUNCATE compras.vendedor;
TRUNCATE compras.pedidoloja;
TRUNCATE compras.itempedidoloja;
TRUNCATE ln1mes01.zcupomitens;
TRUNCATE ln1mes02.zcupomitens;
TRUNCATE ln1mes12.zcupomitens;
INSERT INTO rcnet_comprasweb.operador (cnpj_op, senha_op, razao_social, email, desativado, ip, usuario_bancoMysql, senha_bancoMysql, porta_bancoMysql)
	VALUES ('11222333000181', 'secreta', 'Rede Exemplo', 'compras@rede.example', 1, 'localhost', 'usuario_interno', 'SENHA_AQUI', '3306');
INSERT INTO central.grupo VALUES (1, 'Bebidas', 0);
INSERT INTO central.gruposub VALUES (1, 1, 'Refrigerantes', 0), (1, 2, 'Águas', 0);
INSERT INTO central.divisaolista VALUES (1, 'Lista Semanal');
INSERT INTO central.fornecedor (CodFornec, nome, cnpj, email, cotacao) VALUES (1, 'Distribuidora Alfa', '01000000000101', 'alfa@alfa.example', 1), (2, 'Beta Alimentos', '02000000000102', 'beta@beta.example', 0);
INSERT INTO central.itens (nInterno, CodigoBarra, Descricao, Abreviacao, CodGrupo, CodGrupoSub, CodFornecedor, CodFornecLista, qtdemb, unid) VALUES
	(1, '7891000000011', 'Refrigerante Cola 2L', 'REF COLA', 1, 1, 1, 1, 6, 'UN'),
	(2, '7891000000028', 'Água Mineral 500ml', 'AGUA', 1, 2, 1, 1, 12, 'CX');
INSERT INTO central.fornecedoritens VALUES (1, '7891000000011'), (1, '7891000000028'), (2, '7891000000011');
INSERT INTO central.estoquen1 (codigoBarra, qtd) VALUES ('7891000000011', 10), ('7891000000028', 3);
INSERT INTO central.movimento1 VALUES ('7891000000011', CURDATE() - INTERVAL 1 DAY, 20), ('7891000000028', CURDATE() - INTERVAL 2 DAY, 30);
INSERT INTO central.sefcontribuinte (nLoja, cnpj_mf, nome_contribuinte, logradouro, numero, bairro, municipio, codmunicipio, uf, cep, email, fone_contato)
	VALUES (1, '11222333000181', 'Loja Centro', 'Rua Principal', '100', 'Centro', 'Curitiba', '4106902', 'PR', '80000-000', 'centro@rede.example', '4133330000');
INSERT INTO compras.vendedor (nReg, codFornecedor, nome, email, ativado) VALUES (1, 1, 'Carlos Alfa', 'carlos@alfa.example', TRUE), (2, 1, 'Inativo Alfa', 'inativo@alfa.example', FALSE);
